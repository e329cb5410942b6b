/*
 * Hosts a web page in a WebView and lays a native video-call fragment over it when the page asks
 * for one. parseIntent reads the launch options; onCreate then picks the soft-input mode, builds
 * the WebView with its chrome client, page client and CallKitJS bridge, and loads the URL. Page
 * script drives the activity through the bridge callbacks. The fragment reports call endings and
 * size changes back to the page through execJs. The fragment tagged "video_calling" is the shared
 * state: methods look it up by that tag instead of holding a field, and the room fields keep the
 * last call parameters so a fragment built later can use them.
 */
package me.garsavio.call_kit;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import me.garsavio.call_kit.listener.JSInvokeInterface;
import me.garsavio.call_kit.listener.OnSwitchVideoHeight;
import me.garsavio.call_kit.listener.OnVideoCallingChange;
import me.garsavio.call_kit.storage.CallKitStorage;
import me.garsavio.call_kit.storage.DoctorInfoBean;
import me.garsavio.call_kit.util.KeyBoardUtils;
import me.garsavio.call_kit.util.Log;
import me.garsavio.call_kit.util.ScreenUtil;
import me.garsavio.call_kit.view.BottomWebviewDialog;
import me.garsavio.call_kit.view.KeyboardStatePopupWindow;
import me.garsavio.call_kit.view.ViewImageDialog;

import org.json.JSONObject;

/**
 * Works with the inherited checkPermission and the overridden onPermissionGranted and
 * onPermissionDeny to decide when the call view may be added.
 */
public class CYCallKitActivity extends VideoCallingBaseActivity {
    private WebView webview;
    private ProgressBar progressView;
    /**
     * Page to load, taken from the URL extra or else from the data URI's query parameter;
     * isPageOrigin also uses it as the reference origin for permission grants.
     */
    private String url;
    /**
     * sdkAppId through callingTimeCount hold the parameters of the most recent startVideoCall, so
     * getVideoCallingFragment can build a fragment from them later, for example after permission
     * is granted.
     */
    private int sdkAppId;
    private String userId;
    private int roomId;
    private String strRoomId;
    private String userSign;
    private long callingTimeCount;

    /**
     * File-chooser callback from the page. onShowFileChooser sets it, and onActivityResultAboveL
     * answers it and then clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ViewImageDialog viewImageDialog;
    private BottomWebviewDialog bottomWebviewDialog;

    /**
     * -1 means no mode was passed; any value >= 0 is applied unchanged as the window soft-input
     * mode.
     */
    private int inputMode = -1;
    private boolean widescreen = false;
    private KeyboardStatePopupWindow keyboardStatePopupWindow;
    /**
     * Height in px for the call container while the keyboard is open; a value <= 0 (default -1)
     * makes onOpened compute one instead.
     */
    private int videoAreaHeightOnKeyboardShow = -1;

    //宽屏适配：监听软键盘弹出/收起，手动调整通话区域的高度
    private void adapterWidescreen(View rootView) {
        // Its listener sets call_kit_parent to a fixed or computed height while the keyboard is
        // open, and back to WRAP_CONTENT when it closes.
        keyboardStatePopupWindow = new KeyboardStatePopupWindow(this);
        keyboardStatePopupWindow.setOnKeyboardStateListener(new KeyboardStatePopupWindow.OnKeyboardStateListener() {
            @Override
            public void onOpened(int left, int bottom) {
                Log.e("onOpened");
                View callKitRoot = findViewById(R.id.call_kit_parent);
                ViewGroup.LayoutParams parentLp = callKitRoot.getLayoutParams();
                if (videoAreaHeightOnKeyboardShow > 0) {
                    Log.e("使用外部制定高度-> " + videoAreaHeightOnKeyboardShow);
                    parentLp.height = videoAreaHeightOnKeyboardShow;
                } else {
                    // Space between the two reported edges, minus navigation bar, status bar and
                    // 100 dp of margin; e.g. bottom 1600, left 700, bars 48 and 24 px, and 100 dp
                    // as 200 px give 900 - 72 - 200 = 628.
                    int computedHeight = (bottom - left) - ScreenUtil.getNavigationBarHeight(CYCallKitActivity.this) - ScreenUtil.getStatusBarHeight(CYCallKitActivity.this) - ScreenUtil.dp2px(CYCallKitActivity.this, 100.0F);
                    Log.e("使用计算出来的高度--> " + computedHeight);
                    parentLp.height = computedHeight;
                }
                callKitRoot.setLayoutParams(parentLp);
                webview.requestFocus();
            }

            @Override
            public void onClosed() {
                Log.e("onClosed");
                View callKitRoot = findViewById(R.id.call_kit_parent);
                ViewGroup.LayoutParams parentLp = callKitRoot.getLayoutParams();
                // WRAP_CONTENT undoes whichever height onOpened set.
                parentLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                callKitRoot.setLayoutParams(parentLp);
            }
        });
        // Showing a popup before its anchor is attached to a window fails, so the popup is shown
        // in a post that runs once the root view is laid out.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                keyboardStatePopupWindow.showAsDropDown(rootView, 0, 0, 0);
            }
        });
    }

    /**
     * Missing extras keep the defaults (inputMode -1, height -1, widescreen false); a null intent
     * leaves every field untouched, so url stays null.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(ConstKey.KEY_URL);
            // The URL extra wins; the data URI's query parameter with the same key is only a
            // fallback.
            if (TextUtils.isEmpty(url)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    url = uri.getQueryParameter(ConstKey.KEY_URL);
                }
            }
            inputMode = intent.getIntExtra(ConstKey.KEY_INPUT_MODE, -1);
            videoAreaHeightOnKeyboardShow = intent.getIntExtra(ConstKey.KEY_VIDEO_AREA_HEIGHT_ON_KEYBOARD_SHOW, -1);
            widescreen = intent.getBooleanExtra(ConstKey.KEY_WIDESCREEN, false);

        }
    }

    private void initView() {
        progressView = findViewById(R.id.loading_progress);
    }


    /**
     * Closes the popup dialog, exits and removes the call fragment, and hides its area. It then
     * steps back in WebView history, or falls back to the default back handling when there is
     * none. Any exception is logged and swallowed.
     */
    private void goBack() {
        try {
            if (bottomWebviewDialog != null && bottomWebviewDialog.isShowing()) {
                bottomWebviewDialog.dismiss();
            }
            VideoCallingFragment callingFragment = findVideoCallingFragment();
            if (callingFragment != null) {
                callingFragment.exitRoom();
                // commitAllowingStateLoss lets the removal go through even after state is saved,
                // but the change may be lost if state is restored.
                getSupportFragmentManager().beginTransaction().remove(callingFragment).commitAllowingStateLoss();
            }
            findViewById(R.id.call_kit_area).setVisibility(View.GONE);
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                // The super method is called directly. This class's onBackPressed would look the
                // fragment up again, and since the removal above commits asynchronously it may
                // still be found, which would show the back-press tip instead of leaving.
                super.onBackPressed();
            }
        } catch (Exception e) {
            Log.e("goBack error");
            e.printStackTrace();
        }
    }


    private void reload() {
        webview.reload();
    }


    private void initWebview() {
        WebView.setWebContentsDebuggingEnabled(false);
        webview = findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setDomStorageEnabled(true);
        String ua = settings.getUserAgentString();
        // The user agent ends with " CYCallKit/" plus VERSION_NAME, so the page can tell it is
        // running in this container.
        settings.setUserAgentString(ua + " CYCallKit/" + BuildConfig.VERSION_NAME);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false); //禁止在访问文件方案URL时运行的JavaScript访问属于任何其他源上下文的内容。此设置不适用于从资产方案或资源方案URL获取的内容。
        settings.setAllowUniversalAccessFromFileURLs(false);//禁止在运行访问属于任何源的内容的文件方案URL时运行JavaScript。参阅：setAllowFileAccessFromFileURLs(boolean)


        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Camera and microphone requests are granted in full only to the loaded page's own
                // origin; any other origin is denied.
                if (isPageOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The third argument false means the answer is not remembered, so each prompt is
                // checked against the page origin again.
                callback.invoke(origin, isPageOrigin(Uri.parse(origin)), false);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e("onShowFileChooser");
                // Returning true commits to invoking filePathCallback later. Returning false when
                // params are null hands the request back to WebView's default handling.
                if (fileChooserParams != null) {
                    mUploadCallbackAboveL = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    if (acceptTypes != null && acceptTypes.length > 1) {
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
                    } else if (acceptTypes != null && acceptTypes.length > 0) {
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, acceptTypes[0]);
                    }
                    if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {//多选
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    }
                    startActivityForResult(intent, ConstKey.REQUEST_CODE_H5_CHOOSE_FILE);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the bar is shown and updated; at 100 it is hidden until the next load
                // starts.
                if (newProgress < 100) {
                    if (progressView.getVisibility() == View.GONE) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    progressView.setProgress(newProgress);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // Reject pages with invalid SSL certificates
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(url);
                // True means HandleSpecialUrl has taken the URL and the WebView will not load it;
                // false lets the WebView navigate normally.
                return HandleSpecialUrl.handleUrl(url, CYCallKitActivity.this);
            }
        });

        // Bridge methods run on a WebView background thread, which is why each callback below
        // posts its work with runOnUiThread before touching views or fragments.
        CallKitJS js = new CallKitJS(this, webview);
        js.setJsInvokeInterface(new JSInvokeInterface() {
            @Override
            public void setUnreadMessageCount(int count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getVideoCallingFragment is reached only when the fragment exists. It
                        // therefore returns that fragment, with its listeners installed again,
                        // rather than a new detached one.
                        if (findVideoCallingFragment() != null) {
                            getVideoCallingFragment().setUnreadMessageCount(count);
                        }
                    }
                });

            }

            @Override
            public void startVideoCall(final int sdkAppId, final int roomId, final String strRoomId, final String userId, final String userSig, final long time) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addVideoCallingView(sdkAppId, userId, roomId, strRoomId, userSig, time);
                    }
                });
            }

            @Override
            public void setDoctorInfo(final DoctorInfoBean doctorInfoBean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoCallingFragment fragment = findVideoCallingFragment();
                        if (fragment != null) {
                            fragment.setDoctorInfo(doctorInfoBean);
                        } else {
                            // With no call view yet, the doctor info is stored in CallKitStorage;
                            // onDestroy clears that storage.
                            CallKitStorage.getInstance().setDoctorInfoBean(doctorInfoBean);
                        }
                    }
                });

            }

            @Override
            public void exitRoom(JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoCallingFragment fragment = findVideoCallingFragment();
                        if (fragment != null) {
                            fragment.exitRoom();
                        }
                    }
                });
            }

            @Override
            public void viewImage(final String imageUrl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each request creates a new dialog. The field keeps only the latest one,
                        // which is the one onDestroy dismisses.
                        viewImageDialog = new ViewImageDialog(CYCallKitActivity.this);
                        viewImageDialog.setImageUrl(imageUrl);
                        viewImageDialog.show();
                    }
                });
            }

            @Override
            public void viewImageList(final ArrayList<String> imgList, final int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewImageDialog = new ViewImageDialog(CYCallKitActivity.this);
                        viewImageDialog.setImageUrls(imgList, position);
                        viewImageDialog.show();
                    }
                });
            }

            @Override
            public void invokeHostMethod(String methodName, ArrayList<String> parameters) {
            }


            @Override
            public void invokeCommand(final String command, JSONObject jsonObject) {
                // Commands the switch does not know are ignored.
                if (command != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (command) {
                                case ConstKey.COMMAND_GO_BACK:
                                    goBack();
                                    break;
                                case ConstKey.COMMAND_CLOSE:
                                    finish();
                                    break;
                                case ConstKey.COMMAND_RELOAD:
                                    reload();
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void showPopupWebView(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field tracks only the most recent popup, which is the one goBack,
                        // dismissPopupWebView and onDestroy dismiss.
                        bottomWebviewDialog = new BottomWebviewDialog(CYCallKitActivity.this, url);
                        bottomWebviewDialog.show();
                    }
                });
            }

            @Override
            public void dismissPopupWebView() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bottomWebviewDialog != null && bottomWebviewDialog.isShowing()) {
                                bottomWebviewDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The bridge is registered under CallKitJS.JS_INTERFACE_NATIVE. An interface takes effect
        // from the next page load, which is why it is added before onCreate calls loadUrl.
        webview.addJavascriptInterface(js, CallKitJS.JS_INTERFACE_NATIVE);
    }

    private boolean isPageOrigin(Uri origin) {
        Uri page = Uri.parse(url == null ? "" : url);
        return origin != null && page.getHost() != null && page.getHost().equals(origin.getHost())
                && TextUtils.equals(page.getScheme(), origin.getScheme()) && page.getPort() == origin.getPort();
    }

    /**
     * Finds the fragment by the "video_calling" tag used by every add. It returns null until an
     * add has executed and again after removal.
     */
    private VideoCallingFragment findVideoCallingFragment() {
        return (VideoCallingFragment) getSupportFragmentManager().findFragmentByTag("video_calling");
    }


    /**
     * Returns the attached fragment, or a new unattached one built from the stored room fields.
     * Both listeners are installed on it on every call.
     */
    private VideoCallingFragment getVideoCallingFragment() {
        VideoCallingFragment videoCallingFragment = findVideoCallingFragment();
        if (videoCallingFragment == null) {
            Log.e("VideoCallingFragment is null ,create it");
            videoCallingFragment = VideoCallingFragment.newInstance(sdkAppId, userId, roomId, strRoomId, userSign, callingTimeCount);
        }


        // Each way a call can end reaches the page as an exitRoom call with its own reason key.
        videoCallingFragment.setOnVideoCallingChange(new OnVideoCallingChange() {
            @Override
            public void onCancelWaiting() {
                Log.e("onCancelWaiting");
                exitRoom(ConstKey.KEY_JS_FUNCTION_EXIT_ROOM_CANCEL_WAITING);
            }

            @Override
            public void onEndCalling() {
                Log.e("onEndCalling");
                exitRoom(ConstKey.KEY_JS_FUNCTION_EXIT_ROOM_END_CALLING);
            }

            @Override
            public void onInterruptCalling() {
                Log.e("onInterruptCalling");
                exitRoom(ConstKey.KEY_JS_FUNCTION_EXIT_ROOM_INTERRUPT_CALLING);
            }
        });

        videoCallingFragment.setOnSwitchVideoHeight(new OnSwitchVideoHeight() {
            @Override
            public void onFullScreen() {
                // The page is told first. Then call_kit_area fills its parent and the soft
                // keyboard is hidden.
                execJs(ConstKey.KEY_H5_METHOD_START_FULL_SCREEN);
                FrameLayout callRoot = findViewById(R.id.call_kit_area);
                ViewGroup.LayoutParams lp = callRoot.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                callRoot.setLayoutParams(lp);
                KeyBoardUtils.hideSoftInput(CYCallKitActivity.this);
            }

            @Override
            public void onHalfScreen(int videoHeight) {
                execJs(ConstKey.KEY_H5_METHOD_START_HALF_SCREEN);

                FrameLayout callRoot = findViewById(R.id.call_kit_area);
                ViewGroup.LayoutParams lp = callRoot.getLayoutParams();
                // The container takes videoHeight exactly as the fragment supplies it, in px.
                lp.height = videoHeight;
                callRoot.setLayoutParams(lp);
            }
        });
        return videoCallingFragment;
    }

    private void exitRoom(String from) {
        Log.e("exitRoom --> " + from);
        // Builds a call of the form <KEY_H5_METHOD_EXIT_ROOM>('<from>'); with the reason key
        // wrapped in single quotes.
        String js = ConstKey.KEY_H5_METHOD_EXIT_ROOM + "('" + from + "');";
        execJs(js);
    }

    /**
     * Runs script asynchronously and only logs the result; before initWebview assigns the WebView,
     * the call is dropped.
     */
    private void execJs(final String js) {
        if (webview != null) {
            webview.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.e(js + " result ->" + value);
                }
            });
        }
    }


    /**
     * The room parameters are stored first, so onPermissionGranted can build from them if
     * permission is granted later. The view is added only when no call fragment exists and
     * checkPermission returns true. A repeated call while a fragment exists just updates the
     * fields.
     */
    private void addVideoCallingView(int sdkAppId, String userId, int roomId, String strRoomId, String userSign, long callingTimeCount) {
        Log.e("addVideoCallingView： sdkAppId->" + sdkAppId + " ,userId->" + userId + " ,roomId->" + roomId + " ,strRoomID->" + strRoomId + " .time->" + callingTimeCount);
        this.sdkAppId = sdkAppId;
        this.userId = userId;
        this.roomId = roomId;
        this.strRoomId = strRoomId;
        this.userSign = userSign;
        this.callingTimeCount = callingTimeCount;
        if (findVideoCallingFragment() == null && checkPermission()) {
            findViewById(R.id.call_kit_area).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().add(R.id.call_kit_area, getVideoCallingFragment(), "video_calling").commitAllowingStateLoss();
        }
    }

    /**
     * A cancel or missing data delivers null to the callback. Several picks arrive as ClipData,
     * but a non-null data string replaces that list with its single URI; e.g. three clip items
     * plus a data string give a one-element array.
     */
    private void onActivityResultAboveL(int resultCode, Intent intent) {
        if (mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        // Cleared so that a later result cannot reach a callback that has already been answered.
        mUploadCallbackAboveL = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        // An explicit inputMode is applied unchanged. Otherwise a screen wider than tall gets
        // ADJUST_PAN and any other gets ADJUST_RESIZE.
        if (inputMode >= 0) {
            Log.e("使用制定的inputMode：" + inputMode);
            getWindow().setSoftInputMode(inputMode);
        } else {
            if (ScreenUtil.getScreenWidth(this) > ScreenUtil.getScreenHeight(this)) {
                Log.e("宽度大于高度，设置为adjust_pan");
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                Log.e("宽度小于高度，设置为adjust_resize");
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        // Kept in a variable because adapterWidescreen uses the root view as the popup anchor.
        View rootView = getLayoutInflater().inflate(R.layout.activity_cywebview, null);

        setContentView(rootView);

        initView();
        initWebview();

        // An empty url is only logged; loadUrl still runs with it.
        if (TextUtils.isEmpty(url)) {
            Log.e("url is null");
        }
        webview.loadUrl(url);

        if (widescreen) {
            adapterWidescreen(rootView);
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("onBackPressed");
        VideoCallingFragment callingFragment = findVideoCallingFragment();
        if (callingFragment != null) {
            callingFragment.showBackPressTip();
        } else {
            goBack();
        }
    }


    @Override
    public void onPermissionGranted() {
        if (findVideoCallingFragment() != null) {
            return;
        }
        VideoCallingFragment videoCallingFragment = getVideoCallingFragment();
        findViewById(R.id.call_kit_area).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().add(R.id.call_kit_area, videoCallingFragment, "video_calling").commitAllowingStateLoss();
    }

    @Override
    public void onPermissionDeny() {
        // Without camera or microphone permission no call is started; the user is told, and goBack
        // navigates back or leaves.
        Toast.makeText(this, "没有开启摄像头或者麦克风权限，无法进行视频通话", Toast.LENGTH_SHORT).show();
        goBack();
    }

    @Override
    public void onDestroy() {
        if (keyboardStatePopupWindow != null) {
            keyboardStatePopupWindow.release();
            keyboardStatePopupWindow.dismiss();
        }
        CallKitStorage.getInstance().clean();
        if (viewImageDialog != null && viewImageDialog.isShowing()) {
            viewImageDialog.dismiss();
        }
        if (bottomWebviewDialog != null && bottomWebviewDialog.isShowing()) {
            bottomWebviewDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the file-chooser request code is handled here; every other result goes only to
        // super.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstKey.REQUEST_CODE_H5_CHOOSE_FILE) {
            onActivityResultAboveL(resultCode, data);
        }
    }
}

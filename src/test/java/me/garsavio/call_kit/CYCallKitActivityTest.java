/*
 * Robolectric tests of the page-hosting activity: how it is launched, how it sets up the WebView
 * and soft-input mode, and how it answers WebView callbacks and bridge calls. Each test opens a
 * fresh activity through the base class helpers, plays WebView events through Robolectric shadows
 * or calls the bridge directly, and then reads views, shadows and started intents. Coverage spans
 * title and back handling, progress, permission and file-chooser answers, keyboard-driven
 * resizing, bridge versioning and commands, image and popup dialogs, links to outside apps and
 * cleanup on destroy.
 */
package me.garsavio.call_kit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.garsavio.call_kit.storage.CallKitStorage;
import me.garsavio.call_kit.util.ScreenUtil;
import me.garsavio.call_kit.view.BottomWebviewDialog;
import me.garsavio.call_kit.view.ViewImageDialog;

@RunWith(RobolectricTestRunner.class)
public class CYCallKitActivityTest extends CallKitTestBase {

    /**
     * Keeps only the adjust bits of the window's soft-input mode, so any state bits set elsewhere
     * do not affect the comparison.
     */
    private int softInputMode() {
        return activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
    }

    /**
     * Last value the file-chooser callback received; it becomes null after a cancelled pick.
     */
    private Uri[] picked;

    @Test
    public void opensUrlWithUserAgentAndBridge() {
        // openUrl goes through the host-facing entry, so this covers the default launch settings.
        openUrl("https://h5.example/call");
        assertEquals("https://h5.example/call", shadowOf(webView()).getLastLoadedUrl());
        // The activity appends its own tag to the WebView's default agent, separated by a space.
        assertTrue(webView().getSettings().getUserAgentString().endsWith(" CYCallKit/2.0.1"));
        // The bridge object must be registered under the native interface name for the page to
        // reach it.
        assertNotNull(bridge());
        // On the default portrait screen the activity resizes for the keyboard.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, softInputMode());
    }

    @Test
    public void opensByFullFormWithInputModeAndByDataUri() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The long form passes an explicit soft-input mode, which the activity applies in place of
        // its own choice.
        CallKit.startCallKitLogic(host, "https://h5.example/a", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, false, 0);
        open(shadowOf(host).getNextStartedActivity());
        assertEquals("https://h5.example/a", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, softInputMode());

        // A view intent carrying a percent-encoded url query parameter loads the decoded address.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("callkit://open?url=https%3A%2F%2Fh5.example%2Fb"));
        view.setClass(RuntimeEnvironment.getApplication(), CYCallKitActivity.class);
        open(view);
        assertEquals("https://h5.example/b", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void wideScreenPansForInput() {
        openUrl("https://h5.example/");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, softInputMode());
    }

    @Test
    public void titleShownAndBackArrowGoesBack() {
        openUrl("https://h5.example/");
        // A page title passed through the chrome client appears in the custom action bar view.
        shadowOf(webView()).getWebChromeClient().onReceivedTitle(webView(), "视频问诊");
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("视频问诊", ((TextView) bar.findViewById(R.id.title)).getText().toString());

        // With history present, the back arrow steps the WebView back and keeps the activity open.
        shadowOf(webView()).setCanGoBack(true);
        bar.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history, system back finishes the activity.
        shadowOf(webView()).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressShownBelowHundred() {
        openUrl("https://h5.example/");
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        ProgressBar progress = activity.findViewById(R.id.loading_progress);
        // Below 100 the bar is shown and mirrors the value; at 100 it is hidden.
        chrome.onProgressChanged(webView(), 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView(), 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void devicePermissionsOnlyForPageOrigin() {
        // The page is loaded from this host, so its origin counts as the page origin.
        openUrl("https://h5.example/call");
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Each origin is tried for both a camera request and a location prompt, and answers
        // records them in call order.
        for (String origin : new String[]{"https://h5.example/", "https://other.example/"}) {
            chrome.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + resources[0]); }
                public void deny() { answers.add("deny"); }
            });
            chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow));
        }
        // Expected: camera granted and location allowed for the page origin, then camera denied
        // and location refused for the other one.
        assertEquals(Arrays.asList("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, "https://h5.example/ true",
                "deny", "https://other.example/ false"), answers);
    }

    @Test
    public void fileChooserHandsPickedUrisToPage() {
        openUrl("https://h5.example/");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*", "video/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        ValueCallback<Uri[]> callback = value -> picked = value;
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();

        // Returning true tells the WebView the chooser is handled and the callback will be
        // answered later.
        assertTrue(chrome.onShowFileChooser(webView(), callback, params));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The pick result is matched by request code 1001.
        assertEquals(1001, request.requestCode);
        assertEquals("*/*", request.intent.getType());
        assertArrayEquals(new String[]{"image/*", "video/*"}, request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        // Two clip items form a multi-select result; both reach the callback, in order.
        result.setClipData(new ClipData("files", new String[]{"image/*"}, new ClipData.Item(Uri.parse("content://media/1"))));
        result.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/2")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(2, picked.length);
        assertEquals(Uri.parse("content://media/2"), picked[1]);

        // A cancelled second pick is passed on as null, which is how the WebView learns the
        // chooser was abandoned.
        chrome.onShowFileChooser(webView(), callback, params);
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(picked);
    }

    @Test
    public void widescreenResizesCallAreaWithKeyboard() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened through the long form with these arguments, the activity shows a popup whose
        // content view is watched for layouts.
        CallKit.startCallKitLogic(host, "https://h5.example/", -1, true, 0);
        open(shadowOf(host).getNextStartedActivity());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View watched = popup.getContentView();
        // the keyboard takes the lower half of the screen: the visible frame ends at 235 dp
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w320dp-h235dp");
        // Robolectric's default screen is 320 by 470 dp, so the visible bottom falls by half, well
        // past a quarter of the tallest bottom seen, and reads as an open keyboard.
        watched.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect frame = new Rect();
        watched.getWindowVisibleDisplayFrame(frame);
        View parent = activity.findViewById(R.id.call_kit_parent);
        // The call area height becomes the visible bottom minus its left edge, both system bars
        // and 100 dp.
        int expected = frame.bottom - frame.left - ScreenUtil.getNavigationBarHeight(activity)
                - ScreenUtil.getStatusBarHeight(activity) - ScreenUtil.dp2px(activity, 100);
        assertEquals(expected, parent.getLayoutParams().height);

        // Back at the default height the keyboard reads as closed and the call area returns to
        // WRAP_CONTENT.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w320dp-h470dp");
        watched.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, parent.getLayoutParams().height);
    }

    @Test
    public void hasComparesAppVersionWithMethodStart() {
        // The version check needs no activity or page, so the bridge is built with nulls.
        CallKitJS js = new CallKitJS(null, null);
        // Each method has a first app version: a version at or past it passes, with one, two or
        // three parts, while a lower, non-numeric version or an unknown name fails.
        assertTrue(js.has("1.0", "start_call"));
        assertTrue(js.has("1.0.3", "set_doctor_info"));
        assertTrue(js.has("2", "exit_room"));
        assertFalse(js.has("0.9", "view_image"));
        assertFalse(js.has("1.0", "no_such_method"));
        assertFalse(js.has("one", "start_call"));
        // invoke_host_method is not offered even at 9.9, and invoke returns false instead of
        // running it.
        assertFalse(js.has("9.9", "invoke_host_method"));
        assertFalse(js.invoke("9.9", "invoke_host_method", "{\"method\":\"m\"}"));
    }

    @Test
    public void invokeCommandGoesBackReloadsAndCloses() {
        openUrl("https://h5.example/");
        shadowOf(webView()).setCanGoBack(true);
        // invoke returns true once the command is accepted; go_back steps back because history is
        // available.
        assertTrue(bridge().invoke("1.0", "invoke_command", "{\"command\":\"go_back\"}"));
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        bridge().invoke("1.0", "invoke_command", "{\"command\":\"reload\"}");
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
        assertFalse(activity.isFinishing());
        // Only close finishes the activity; go_back and reload left it open.
        bridge().invoke("1.0", "invoke_command", "{\"command\":\"close\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewsOneImageOrAListFromIndex() {
        openUrl("https://h5.example/");
        // view_image takes the raw URL as its parameter, not JSON.
        bridge().invoke("1.0", "view_image", "https://img.example/1.png");
        ViewPager pager = pagerOf(ShadowDialog.getLatestDialog());
        assertEquals(1, pager.getAdapter().getCount());

        // The list form opens on index 2, the third image.
        bridge().invoke("1.0", "view_image_list", "{\"image_list\":[\"https://img.example/1.png\",\"https://img.example/2.png\",\"https://img.example/3.png\"],\"index\":2}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        pager = pagerOf(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * The pager is the only child of the dialog's content frame, since the dialog sets it directly
     * as content.
     */
    private static ViewPager pagerOf(Dialog dialog) {
        assertTrue(dialog instanceof ViewImageDialog);
        return (ViewPager) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void popupWebviewShowsUrlAndDismisses() {
        openUrl("https://h5.example/");
        // The popup dialog loads the given URL; dismiss_popup_webview needs no parameter, hence
        // null.
        bridge().invoke("1.0", "show_popup_webview", "{\"url\":\"https://h5.example/popup\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomWebviewDialog);
        assertTrue(dialog.isShowing());
        WebView popupWeb = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://h5.example/popup", shadowOf(popupWeb).getLastLoadedUrl());
        bridge().invoke("1.0", "dismiss_popup_webview", null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alipayLinkOpensHandlingApp() {
        openUrl("https://h5.example/");
        // For this scheme the return value stays false; what changes is whether an outside
        // activity starts, and with no app to resolve the link none does.
        String pay = "alipays://platformapi/startapp?appId=1";
        assertFalse(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), pay));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "pay.app";
        info.activityInfo.name = "pay.app.Main";
        // Registering an activity for the link's data makes an app available, so the link is now
        // started with that data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse(pay)), info);
        assertFalse(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), pay));
        assertEquals(pay, shadowOf(activity).getNextStartedActivity().getDataString());
        // Ordinary https links start nothing.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "https://h5.example/next");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void destroyCleansStorageAndDialogs() {
        openUrl("https://h5.example/");
        // Doctor details go into process-wide storage, and both dialogs are opened so destroy has
        // something to close.
        bridge().invoke("1.0", "set_doctor_info", "{\"doctor_name\":\"王医生\"}");
        assertEquals("王医生", CallKitStorage.getInstance().getDoctorInfoBean().doctorName);
        bridge().invoke("1.0", "view_image", "https://img.example/1.png");
        Dialog image = ShadowDialog.getLatestDialog();
        bridge().invoke("1.0", "show_popup_webview", "{\"url\":\"https://h5.example/popup\"}");
        Dialog popup = ShadowDialog.getLatestDialog();
        // Running the lifecycle down to destroy must clear the storage and dismiss both dialogs.
        controller.pause().stop().destroy();
        assertNull(CallKitStorage.getInstance().getDoctorInfoBean());
        assertFalse(image.isShowing());
        assertFalse(popup.isShowing());
    }
}

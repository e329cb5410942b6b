/*
 * Bridges JavaScript calls from a WebView page to native code during a call. A page can call has
 * to check whether a method name is supported for its dotted version. It can also call invoke,
 * which repeats that check, parses the optional JSON payload and forwards the values to the
 * JSInvokeInterface given through setJsInvokeInterface. The supported names and their minimum
 * versions are held in methodStartVersion, which the constructor fills once, and a name missing
 * from it is always rejected. invoke returns false on a failed check or an unparseable payload,
 * and true otherwise, even when no listener is set.
 */
package me.garsavio.call_kit;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import me.garsavio.call_kit.listener.HostMethodInterface;
import me.garsavio.call_kit.listener.JSInvokeInterface;
import me.garsavio.call_kit.storage.DoctorInfoBean;
import me.garsavio.call_kit.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音视频通话中，H5 调用原生方法
 */
public class CallKitJS {
    public static final String JS_INTERFACE_NATIVE = "GarsavioNativeBridge";

    /**
     * The strings a page passes as method to has and invoke; they are the switch labels in invoke
     * and, where registered in init, keys of methodStartVersion.
     */
    private static final String METHOD_START_CALL = "start_call";
    private static final String METHOD_SET_UNREAD_MESSAGE_COUNT = "set_unread_message_count";
    private static final String METHOD_SET_DOCTOR_INFO = "set_doctor_info";
    private static final String METHOD_INVOKE_COMMAND = "invoke_command";
    private static final String METHOD_EXIT_ROOM = "exit_room";
    private static final String METHOD_VIEW_IMAGE = "view_image";
    private static final String METHOD_VIEW_IMAGE_LIST = "view_image_list";
    private static final String METHOD_SHOW_POPUP_WEBVIEW = "show_popup_webview";
    private static final String METHOD_DISMISS_POPUP_WEBVIEW = "dismiss_popup_webview";
    private static final String METHOD_INVOKE_HOST_METHOD = "invoke_host_method";

    /**
     * Receiver of forwarded calls; while it is null, invoke still accepts known methods and
     * returns true but does nothing.
     */
    private JSInvokeInterface jsInvokeInterface;
    private Activity activity;
    private WebView webView;

    /**
     * Maps a method name to the lowest dotted page version allowed to call it; only init writes to
     * it.
     */
    private final HashMap<String, String> methodStartVersion = new HashMap<>();
    private HostMethodInterface hostMethodImpl;

    public CallKitJS(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        init();
    }

    /**
     * Registers supported methods with their minimum version; for any name left out here, has and
     * therefore invoke return false.
     */
    private void init() {
        methodStartVersion.put(METHOD_START_CALL, "1.0");
        methodStartVersion.put(METHOD_SET_UNREAD_MESSAGE_COUNT, "1.0");
        methodStartVersion.put(METHOD_SET_DOCTOR_INFO, "1.0");
        methodStartVersion.put(METHOD_INVOKE_COMMAND, "1.0");
        methodStartVersion.put(METHOD_EXIT_ROOM, "1.0");
        methodStartVersion.put(METHOD_VIEW_IMAGE, "1.0");
        methodStartVersion.put(METHOD_VIEW_IMAGE_LIST, "1.0");
        methodStartVersion.put(METHOD_SHOW_POPUP_WEBVIEW, "1.0");
        methodStartVersion.put(METHOD_DISMISS_POPUP_WEBVIEW, "1.0");
    }


    /**
     * invoke reads this field on each call, so setting a new listener replaces the earlier one for
     * later calls.
     */
    public void setJsInvokeInterface(JSInvokeInterface jsInvokeInterface) {
        this.jsInvokeInterface = jsInvokeInterface;
    }

    /**
     * Compares the page's dotted version with the method's minimum one segment at a time, as
     * integers: the first unequal segment decides, and if all shared segments match, the version
     * with at least as many segments wins. For a minimum of "1.0": "1.2" gives true at the second
     * segment, "0.9" gives false at the first, "1.0.3" gives true by length, and "1" gives false
     * because it has fewer segments. A null argument, an unknown method or a non-numeric segment
     * throws inside the try and yields false.
     */
    @JavascriptInterface
    public boolean has(String version, String method) {
        try {
            String[] currentAppVersion = version.split("\\.");
            String[] methodVersionString = methodStartVersion.get(method).split("\\.");
            int len = Math.min(currentAppVersion.length, methodVersionString.length);
            int cur, sta;
            for (int i = 0; i < len; i++) {
                cur = Integer.parseInt(currentAppVersion[i]);
                sta = Integer.parseInt(methodVersionString[i]);
                if (cur > sta) {
                    return true;
                } else if (cur < sta) {
                    return false;
                }
            }
            return currentAppVersion.length >= methodVersionString.length;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes a null payload, which suits methods that read none, such as exit_room and
     * dismiss_popup_webview.
     */
    @JavascriptInterface
    public boolean invoke(String version, String method) {
        return invoke(version, method, null);
    }

    @JavascriptInterface
    public boolean invoke(String version, String method, String jsonStr) {
        Log.e("version->" + version + ",method ->" + method + ",jsonStr ->" + jsonStr);
        // The version check is repeated here so that a page skipping has still cannot reach a
        // method that its version, or the table, does not allow.
        if(!has(version,method)){
            Log.e("没有该方法");
            return false;
        }
        try {
            switch (method) {
                case METHOD_START_CALL:
                    Log.e("METHOD_START_CALL");
                    if (jsInvokeInterface != null) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Both a numeric and a string room id are read and passed on; whichever
                        // one the page leaves out arrives as 0 or an empty string.
                        int roomNum = jsonObject.optInt(ConstKey.KEY_ROOM_ID);
                        String strRoomNum = jsonObject.optString(ConstKey.KEY_STR_ROOM_ID);
                        int sdkAppId = jsonObject.optInt(ConstKey.KEY_SDK_APP_ID);
                        String userId = jsonObject.optString(ConstKey.KEY_CALLER_ID);
                        String userSign = jsonObject.optString(ConstKey.KEY_USER_SIG);
                        long callingTimeCount = jsonObject.optLong(ConstKey.KEY_TIME);
                        jsInvokeInterface.startVideoCall(sdkAppId, roomNum, strRoomNum, userId, userSign, callingTimeCount);
                    }
                    return true;
                case METHOD_SET_UNREAD_MESSAGE_COUNT:
                    if (jsInvokeInterface != null) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A missing count key is forwarded as 0.
                        int count = jsonObject.optInt("count");
                        jsInvokeInterface.setUnreadMessageCount(count);
                    }
                    return true;
                case METHOD_SET_DOCTOR_INFO:
                    // A null or empty payload is skipped instead of parsed, and the call still
                    // counts as handled.
                    if (jsInvokeInterface != null && !TextUtils.isEmpty(jsonStr)) {
                        JSONObject o = new JSONObject(jsonStr);
                        DoctorInfoBean doctorInfoBean = DoctorInfoBean.fromJson(o);
                        jsInvokeInterface.setDoctorInfo(doctorInfoBean);
                    }
                    return true;
                case METHOD_INVOKE_COMMAND:
                    if(jsInvokeInterface != null){
                        JSONObject o = new JSONObject(jsonStr);
                        String command = o.optString(ConstKey.KEY_INVOKE_COMMAND);
                        // commandParams is null when the key is absent or does not hold an object,
                        // so the listener must accept null.
                        JSONObject commandParams = o.optJSONObject(ConstKey.KEY_INVOKE_COMMAND_PARAMS);
                        jsInvokeInterface.invokeCommand(command, commandParams);
                    }
                    return true;
                case METHOD_EXIT_ROOM:
                    if(jsInvokeInterface != null){
                        // No payload is read; the listener always receives null as its argument.
                        jsInvokeInterface.exitRoom(null);
                    }
                    return true;
                case METHOD_VIEW_IMAGE:
                    if(jsInvokeInterface != null){
                        // The raw payload string is handed over without being parsed.
                        jsInvokeInterface.viewImage(jsonStr);
                    }
                    return true;
                case METHOD_VIEW_IMAGE_LIST:
                    if(jsInvokeInterface != null){
                        ArrayList<String> list = new ArrayList<>();
                        JSONObject o = new JSONObject(jsonStr);
                        // index defaults to 0 and is not checked against the list size.
                        int index = o.optInt("index",0);
                        JSONArray array = o.optJSONArray("image_list");
                        // With a missing or empty image_list, the listener is not called, yet the
                        // case still returns true below.
                        if(array != null){
                            if(array.length() > 0) {
                                for(int i = 0; i < array.length(); i ++){
                                    String imgUrl = array.optString(i);
                                    list.add(imgUrl);
                                    Log.e("图片链接--> " + imgUrl);
                                }
                                jsInvokeInterface.viewImageList(list, index);
                                return true;
                            }
                        }
                    }
                    return true;
                case METHOD_SHOW_POPUP_WEBVIEW:
                    if(jsInvokeInterface != null){
                        // A missing url is passed on as an empty string.
                        String url = new JSONObject(jsonStr).optString("url");
                        jsInvokeInterface.showPopupWebView(url);
                    }
                    return true;
                case METHOD_DISMISS_POPUP_WEBVIEW:
                    if(jsInvokeInterface != null){
                        jsInvokeInterface.dismissPopupWebView();
                    }
                    return true;
                case METHOD_INVOKE_HOST_METHOD:
                    if(jsInvokeInterface != null){
                        JSONObject o = new JSONObject(jsonStr);
                        String method2Call = o.optString("method");
                        // Elements become strings in order; a missing or empty params array yields
                        // an empty list, not null.
                        JSONArray params = o.optJSONArray("params");
                        ArrayList<String> list = new ArrayList<>();
                        if(params != null && params.length() > 0){
                            for(int i = 0; i < params.length(); i ++){
                                list.add(params.optString(i));
                            }
                        }
                        jsInvokeInterface.invokeHostMethod(method2Call, list);
                    }
                    return true;
                default:
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

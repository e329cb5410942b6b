/*
 * Native operations the page's bridge forwards to the app: starting and leaving a call, doctor
 * details, the unread count, viewing images, passing commands and host method calls on, and a
 * bottom popup page.
 */
package me.garsavio.call_kit.listener;

import java.util.ArrayList;

import me.garsavio.call_kit.storage.DoctorInfoBean;

import org.json.JSONObject;

/**
 * H5 通过 CallKitJS 调用的原生方法
 */
public interface JSInvokeInterface {
    void setUnreadMessageCount(int count);

    /**
     * In the tests, a roomId of zero makes the call join by strRoomId instead.
     */
    void startVideoCall(int sdkAppId, int roomId, String strRoomId, String userId, String userSig, long time);

    void setDoctorInfo(DoctorInfoBean doctorInfoBean);

    void exitRoom(JSONObject object);

    void viewImage(String imageUrl);

    void viewImageList(ArrayList<String> imgList, int position);

    void invokeHostMethod(String methodName, ArrayList<String> parameters);

    void invokeCommand(String command, JSONObject jsonObject);

    void showPopupWebView(String url);

    void dismissPopupWebView();
}

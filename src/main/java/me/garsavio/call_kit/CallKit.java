/*
 * Static entry points that start CYCallKitActivity from a caller's activity, packing the options
 * into intent extras that its parseIntent reads.
 */
package me.garsavio.call_kit;

import android.app.Activity;
import android.content.Intent;

public class CallKit {

    /**
     * Passes only the URL, so the activity keeps inputMode -1, no widescreen and a computed
     * keyboard height.
     */
    public static void startCallKitLogic(Activity context, String url) {
        Intent callKitIntent = new Intent(context, CYCallKitActivity.class);
        callKitIntent.putExtra(ConstKey.KEY_URL, url);
        context.startActivity(callKitIntent);
    }

    /**
     * @param context                       上下文
     * @param url                           初始链接
     * @param inputMode                     软键盘模式，制定值，设置什么就用什么；不指定，默认判断，宽度大于高度，pan，否则resize
     * @param widescreen                    是否是宽屏手机，宽屏需要在键盘弹出时动态调整高度
     * @param videoAreaHeightOnKeyboardShow 指定键盘弹出时，视频区域的高度；不指定或者指定的高度<=0,就自动计算
     */
    public static void startCallKitLogic(Activity context, String url, int inputMode, boolean widescreen, int videoAreaHeightOnKeyboardShow) {
        // Every option is written as an extra. Pass -1 for inputMode or a height <= 0 to get the
        // automatic behaviour; e.g. inputMode -1 on a screen wider than tall gives ADJUST_PAN.
        Intent callKitIntent = new Intent(context, CYCallKitActivity.class);
        callKitIntent.putExtra(ConstKey.KEY_URL, url);
        callKitIntent.putExtra(ConstKey.KEY_INPUT_MODE, inputMode);
        callKitIntent.putExtra(ConstKey.KEY_WIDESCREEN, widescreen);
        callKitIntent.putExtra(ConstKey.KEY_VIDEO_AREA_HEIGHT_ON_KEYBOARD_SHOW, videoAreaHeightOnKeyboardShow);
        context.startActivity(callKitIntent);
    }
}

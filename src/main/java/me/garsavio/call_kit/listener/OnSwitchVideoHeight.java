/*
 * Notifies when the video area goes full screen or half height.
 */
package me.garsavio.call_kit.listener;

/**
 * 视频区域在全屏和半屏之间切换
 */
public interface OnSwitchVideoHeight {
    void onFullScreen();

    void onHalfScreen(int videoHeight);
}

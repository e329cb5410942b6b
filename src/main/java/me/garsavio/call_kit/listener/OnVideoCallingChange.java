/*
 * Callbacks fired when a call stops, whether still waiting, ended or interrupted.
 */
package me.garsavio.call_kit.listener;

/**
 * 通话结束的三种方式
 */
public interface OnVideoCallingChange {
    void onCancelWaiting();

    void onEndCalling();

    void onInterruptCalling();
}

/*
 * Stand-in for the Tencent TRTC SDK's cloud (video rooms, camera and microphone), which needs
 * Tencent's servers and Android-only native libraries. It keeps what it is told and answers on
 * the main thread as the SDK does: onEnterRoom after enterRoom, onExitRoom after exitRoom. Other
 * users joining is the cloud's part: a run or test calls getListener().onRemoteUserEnterRoom.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private TXCloudVideoView localView;
    private int audioQuality = -1;
    private boolean remoteAudioMuted;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TRTCCloudListener getListener() {
        return listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        final long start = SystemClock.elapsedRealtime();
        final TRTCCloudListener target = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    public void exitRoom() {
        params = null;
        final TRTCCloudListener target = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onExitRoom(0);
                }
            }
        });
    }

    /** The parameters of the room it is in, null when it is in none. */
    public TRTCCloudDef.TRTCParams getParams() {
        return params;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.switchCamera(frontCamera);
        localView = view;
        view.setShownStream("local");
    }

    public void stopLocalPreview() {
        if (localView != null) {
            localView.setShownStream(null);
            localView = null;
        }
    }

    public boolean isPreviewing() {
        return localView != null;
    }

    public void startLocalAudio(int quality) {
        audioQuality = quality;
    }

    public void stopLocalAudio() {
        audioQuality = -1;
    }

    /** The quality the microphone sends with, -1 while it is off. */
    public int getAudioQuality() {
        return audioQuality;
    }

    public void muteAllRemoteAudio(boolean mute) {
        remoteAudioMuted = mute;
    }

    public boolean isRemoteAudioMuted() {
        return remoteAudioMuted;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        view.setShownStream(userId);
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }
}

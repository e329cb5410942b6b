/*
 * Stand-in for the Tencent TRTC SDK's video view (the real SDK needs Tencent's cloud and native
 * libraries). It is a plain FrameLayout that remembers which stream is shown in it.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private String shownStream;

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** "local" for the camera preview, the user id for a remote stream, null when nothing plays. */
    public String getShownStream() {
        return shownStream;
    }

    public void setShownStream(String shownStream) {
        this.shownStream = shownStream;
    }
}

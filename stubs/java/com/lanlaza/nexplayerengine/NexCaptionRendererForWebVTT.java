// Stand-in for the NexPlayer engine's WebVTT caption view (com.lanlaza.nexplayerengine): a plain view that draws nothing.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NexCaptionRendererForWebVTT extends View {
    private NexClosedCaption mData;

    public NexCaptionRendererForWebVTT(Context context) {
        super(context);
    }

    public NexCaptionRendererForWebVTT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(NexClosedCaption data) {
        mData = data;
    }

    public void clear() {
        mData = null;
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight, int left, int top) {
    }

    public void setWindowMargin(int left, int top, int right, int bottom) {
    }
}

// Stand-in for the NexPlayer engine's video view (com.lanlaza.nexplayerengine): a plain view that renders nothing.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NexVideoRenderer extends FrameLayout {
    public interface IListener {
        void onDisplayedRectChanged();

        void onFirstVideoRenderCreate();

        void onSizeChanged();

        void onVideoSizeChanged();
    }

    private NexPlayer mPlayer;
    private IListener mListener;
    private boolean mSecure;
    private final Point mVideoSize = new Point();

    public NexVideoRenderer(Context context) {
        super(context);
    }

    public NexVideoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(NexPlayer player) {
        mPlayer = player;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void setSurfaceSecure(boolean secure) {
        mSecure = secure;
    }

    public void getVideoSize(Point outSize) {
        outSize.set(mVideoSize.x, mVideoSize.y);
    }

    public void setOutputPos(int left, int top, int width, int height) {
    }

    public void clearCanvas() {
    }
}

/*
 * Touch events reach onTouchEvent, which hands them to a GestureDetector built in initialize; the
 * detector's callbacks call the listener stored there. Before initialize, the FrameLayout's own
 * touch handling applies, and calling initialize again replaces both the detector and the
 * listener.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A transparent layer over the video that turns touches into the player's gestures: a single tap,
 * a double tap, and a horizontal swipe that skips forward (to the right) or backward (to the
 * left).
 */
public class PlayerGestureListenerOverlay extends FrameLayout {

    public interface OnPlayBackGestureListener {
        void onSkipForward();

        void onSkipBackward();

        void onDoubleTap();

        void onSingleTap();
    }

    private GestureDetector gestureDetector;
    private OnPlayBackGestureListener listener;

    public PlayerGestureListenerOverlay(Context context) {
        super(context);
    }

    public PlayerGestureListenerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerGestureListenerOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts passing gestures to the listener. Until this is called touches are not consumed.
     */
    public void initialize(OnPlayBackGestureListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true for it, so the rest of
                // the gesture keeps coming to this view; returning false here would mean no tap or
                // fling follows.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the detector has ruled out a second tap, so a double tap reports
                // onDoubleTap alone.
                PlayerGestureListenerOverlay.this.listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                PlayerGestureListenerOverlay.this.listener.onDoubleTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A missing start event, or a fling at least as fast vertically as horizontally,
                // is left unhandled: velocityX 800 with velocityY 900 returns false.
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // Direction comes from positions, not the velocity sign: start x 100 and end x 300
                // skips forward, and an equal x counts as backward.
                if (e2.getX() > e1.getX()) {
                    PlayerGestureListenerOverlay.this.listener.onSkipForward();
                } else {
                    PlayerGestureListenerOverlay.this.listener.onSkipBackward();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }
}

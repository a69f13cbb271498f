/*
 * Runs the frame animation set as the view's background while the view is attached to a window.
 * The animation starts on attach and stops on detach, so it does not keep running for a view that
 * is off-screen.
 */
package com.welravel.skystore.authentication.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SkyProgressSpinner extends AppCompatImageView {

    private AnimationDrawable animationDrawable;

    public SkyProgressSpinner(Context context) {
        super(context);
    }

    public SkyProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkyProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initialize() {
        if (getBackground() != null) {
            // The cast assumes the background is an AnimationDrawable; any other drawable type
            // throws ClassCastException when the view is attached.
            animationDrawable = (AnimationDrawable) getBackground();
            animationDrawable.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initialize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is still null if no background was present at attach time.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }
}

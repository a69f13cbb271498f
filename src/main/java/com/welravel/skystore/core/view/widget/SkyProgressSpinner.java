/*
 * An image view that plays a spinner animation while attached and visible. When attached, it sets
 * a default drawable and size if it has no background, then starts the animation. Detaching or
 * hiding clears it, and showing starts it again.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.view.AnimationModule;

public class SkyProgressSpinner extends AppCompatImageView {

    /**
     * Non-null only while an animation is running; animationStart uses null to decide whether to
     * create and start a new one.
     */
    public Animation animation = null;

    public SkyProgressSpinner(Context context) {
        super(context);
    }

    public SkyProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkyProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initialize() {
        // The default drawable is applied only when no background exists, so a background set from
        // layout or code takes precedence.
        if (null == getBackground()) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_spinner_large);
            setBackground(drawable);

            //  Ensure this view has dimensions.
            ViewGroup.LayoutParams lp = getLayoutParams();

            // Zero and the negative constants MATCH_PARENT (-1) and WRAP_CONTENT (-2) all pass
            // this check, so each is replaced by the drawable's intrinsic size.
            if (lp.width <= 0) {
                lp.width = drawable.getIntrinsicWidth();
            }

            if (lp.height <= 0) {
                lp.height = drawable.getIntrinsicHeight();
            }

            setLayoutParams(lp);
        }
    }

    private void animationStart() {
        if (null == animation) {
            animation = AnimationModule.spinner();
            startAnimation(animation);
        }

        // A running animation is reset rather than replaced, so repeated calls restart it from the
        // beginning.
        animation.reset();
    }

    private void animationStop() {
        clearAnimation();
        animation = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initialize();
        animationStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animationStop();
    }

    @Override
    public void setVisibility(int visibility) {
        // Runs before super for every call, so both GONE and INVISIBLE stop and drop the
        // animation.
        if (visibility == VISIBLE) {
            animationStart();
        } else {
            animationStop();
        }

        super.setVisibility(visibility);
    }
}

/*
 * Shows and hides its content by animating its own layout height, tracked by a four-state machine.
 * expand grows the height from 0 to getMinimumHeight(), and collapse shrinks it from the measured
 * height to 0 and then sets GONE. Both use slideAnimator's per-frame update. Each end listener
 * sets the final state, resets the height to WRAP_CONTENT when restartLayout is set, and reports
 * to the listener. A fresh animator is built on every expand or collapse call, before the state is
 * checked.
 */
package com.welravel.skystore.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    protected enum PromptStateType {
        COLLAPSED,
        COLLAPSING,
        EXPANDING,
        EXPANDED
    }

    /**
     * Starts COLLAPSED whatever the initial visibility; it is changed by expand, collapse,
     * expandWithoutAnimation and the animator end listeners.
     */
    private PromptStateType currentState = PromptStateType.COLLAPSED;
    private ValueAnimator animatorShow;
    private ValueAnimator animatorHide;
    /**
     * When true, the height returns to WRAP_CONTENT after each animation. When false, it stays at
     * the last animated value: the minimum height after expanding, or 0 after collapsing.
     */
    private boolean restartLayout = true;
    /**
     * Called only from animator end listeners, so expandWithoutAnimation reports nothing to it.
     */
    private ExpandableRelativeLayoutListener listener;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ExpandableRelativeLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightMeasureSpec = heightMeasureSpec;

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // An UNSPECIFIED height, as inside a scrolling parent, is measured up to the content
        // height.
        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            // MEASURED_SIZE_MASK is the largest size a MeasureSpec can carry, so AT_MOST with it
            // leaves the content free to pick its height.
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    public boolean isExpanded() {
        return currentState == PromptStateType.EXPANDED;
    }

    public void expandWithoutAnimation() {
        this.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParameter = this.getLayoutParams();
        // Skips the animation and the listener; with restartLayout false it uses the minimum
        // height, the same value an animated expand ends at.
        layoutParameter.height = restartLayout ? ViewGroup.LayoutParams.WRAP_CONTENT : getMinimumHeight();
        this.setLayoutParams(layoutParameter);
        currentState = PromptStateType.EXPANDED;
    }

    public void expand() {
        // The target is the minimum height, so a view with no minimum height animates from 0 to 0.
        // It then opens only because the end listener resets the height to WRAP_CONTENT when
        // restartLayout is true.
        animatorShow = slideAnimator(0, getMinimumHeight());

        switch (currentState) {
            case EXPANDED:
            case EXPANDING:
                break;
            // COLLAPSING and COLLAPSED fall through to default after cancelling any earlier hide
            // animator. Its listeners go first, so a cancelled collapse neither hides the view nor
            // reports onCollapsed.
            case COLLAPSING:
            case COLLAPSED:
                if (animatorHide != null) {
                    animatorHide.removeAllListeners();
                    animatorHide.cancel();
                }
            default:
                currentState = PromptStateType.EXPANDING;
                // From COLLAPSING the new animation still starts at 0, so a half-collapsed view
                // first drops to zero height and then grows.
                animatorShow.start();
                break;
        }
    }

    public void collapse() {
        // The start height is read before any running expansion is cancelled, so the collapse
        // starts from the height last laid out.
        animatorHide = collapseAnimator(getMeasuredHeight());

        switch (currentState) {
            case EXPANDING:
                // cancel still fires the expand end listener. A collapse during expansion
                // therefore first sets EXPANDED, resets the height and calls onExpanded, then
                // falls into default.
                animatorShow.cancel();
            default:
                currentState = PromptStateType.COLLAPSING;
                animatorHide.start();
                break;
            case COLLAPSED:
            case COLLAPSING:
                break;
        }
    }

    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(valueAnimator -> {
            // After a collapse the view is GONE, so the first frame of an expand makes it visible
            // again.
            if(getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            int value = (Integer) valueAnimator.getAnimatedValue();

            // This object layout params
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = value;
            setLayoutParams(layoutParams);
        });

        // Add listener to revert back to its initial state and give the correct height
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                currentState = PromptStateType.EXPANDED;
                restartLayoutHeight();
                if (listener != null) {
                    listener.onExpanded();
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private ValueAnimator collapseAnimator(int height) {

        // Built on slideAnimator; its expand end listener is removed so only the collapse end
        // listener below runs.
        ValueAnimator animator = slideAnimator(height, 0);
        animator.removeAllListeners();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                currentState = PromptStateType.COLLAPSED;
                // GONE is set before the height reset, so going back to WRAP_CONTENT does not
                // reveal the content.
                setVisibility(View.GONE);
                restartLayoutHeight();
                if (listener != null) {
                    listener.onCollapsed();
                }
            }
        });

        return animator;
    }

    public void setRestartLayoutAfterAnimation(boolean restartLayout) {
        this.restartLayout = restartLayout;
    }

    private void restartLayoutHeight() {
        if (restartLayout) {
            ViewGroup.LayoutParams layoutParameter = this.getLayoutParams();
            layoutParameter.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(layoutParameter);
        }
    }

    public interface ExpandableRelativeLayoutListener {
        void onExpanded();
        void onCollapsed();
    }
}

/*
 * Turns a vertical LinearLayout into a panel that animates its own layout height between
 * getMinimumHeight() and a remembered full height. The full height is captured once, from the
 * first layout with a non-zero height. The panel then shrinks itself to the minimum, and later
 * addView and removeView calls adjust that figure by each child's measured height. expand() and
 * collapse() check a four-value state to decide whether a ValueAnimator may start. Both animators
 * come from slideAnimator, whose end listeners move the state on and call the optional listener.
 */
package com.welravel.skystore.core.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class ExpandingLinearLayoutPromo extends LinearLayout {

    /**
     * The last show and hide animators started, kept so the opposite call can cancel them mid-run.
     */
    private ValueAnimator animatorShow;
    private ValueAnimator animatorHide;
    /**
     * Starts COLLAPSED. onLayout moves it to COLLAPSING until its posted collapse runs, so an
     * expand() in that window still starts.
     */
    private PromptStateType currentState = PromptStateType.COLLAPSED;
    /**
     * Full height in pixels, null until the first non-empty layout. While it is null, addView and
     * removeView leave it alone and expand() animates to 0.
     */
    private Integer extendedHeight;
    private ExpandableRelativeLayoutListener listener;

    public ExpandingLinearLayoutPromo(Context context) {
        super(context);
        init();
    }

    public ExpandingLinearLayoutPromo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandingLinearLayoutPromo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setOrientation(VERTICAL);
    }

    public void setListener(ExpandableRelativeLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Only the settled EXPANDED state counts. During an expand animation toggleExpanded() calls
     * expand() again, which does nothing; during a collapse it reverses direction.
     */
    public boolean isExpanded() {
        return currentState == PromptStateType.EXPANDED;
    }

    public void toggleExpanded() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once: the first layout with top != bottom records the natural height (e.g. top 100
        // and bottom 420 give 320). Later layouts skip this because extendedHeight is then
        // non-null.
        if (top != bottom && extendedHeight == null) {
            extendedHeight = bottom - top;
            setCollapsed();
            // The posted runnable repeats the shrink after this layout pass and only then settles
            // the state to COLLAPSED; a subclass override of setCollapsed runs both times.
            if (PromptStateType.COLLAPSED == currentState) {
                post(() -> {
                    setCollapsed();
                    currentState = PromptStateType.COLLAPSED;
                });
                currentState = PromptStateType.COLLAPSING;
            }
        }
    }

    /**
     * Snaps the height to getMinimumHeight() without animation. The layout params must be
     * LinearLayout.LayoutParams, so the parent must be a LinearLayout or the cast throws.
     */
    protected void setCollapsed() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = getMinimumHeight();
        setLayoutParams(params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Children present before the first layout are already in the recorded height, so only
        // later additions are measured here. Width is capped at the current width and height is
        // unlimited, e.g. 320 plus a child measuring 80 gives 400.
        if (extendedHeight != null) {
            measureChild(child, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            this.extendedHeight += child.getMeasuredHeight();
        }
    }

    @Override
    public void removeView(View view) {
        // Mirror of addView: subtracts the child's freshly measured height, and when expanded
        // writes the reduced total into the params in place.
        if (extendedHeight != null) {
            measureChild(view, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            this.extendedHeight -= view.getMeasuredHeight();
            if (currentState == PromptStateType.EXPANDED) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                params.height = extendedHeight;
            }
        }
        super.removeView(view);
    }

    public void expand() {
        ValueAnimator valueAnimator = slideAnimator(getMinimumHeight(), (extendedHeight != null) ? extendedHeight : 0);
        // COLLAPSED and COLLAPSING cancel any hide animation, without its end callbacks, and fall
        // through to start. EXPANDED and EXPANDING do nothing.
        switch (currentState) {
            case COLLAPSING:
            case COLLAPSED:
                if (animatorHide != null) {
                    animatorHide.removeAllListeners();
                    animatorHide.cancel();
                }
            default:
                currentState = PromptStateType.EXPANDING;
                animatorShow = valueAnimator;
                valueAnimator.start();
                break;
            case EXPANDED:
            case EXPANDING:
                break;
        }
    }

    public void collapse() {
        // Starts from the current measured height rather than extendedHeight, so a collapse
        // mid-expand runs back from wherever the expand had reached.
        ValueAnimator animatorHide = collapseAnimator(getMeasuredHeight());
        switch (currentState) {
            case COLLAPSED:
            case COLLAPSING:
                break;
            case EXPANDING:
                // Cancelling fires the show animator's end listener, which sets EXPANDED. COLLAPSING
                // is set first so it skips onExpanded, and the fall-through then overwrites EXPANDED.
                currentState = PromptStateType.COLLAPSING;
                animatorShow.cancel();
            default:
                currentState = PromptStateType.COLLAPSING;
                this.animatorHide = animatorHide;
                animatorHide.start();
                break;
        }
    }

    /**
     * Shared by expand and collapse. Each frame writes the animated height, except while EXPANDING
     * with a listener set; then every frame sets WRAP_CONTENT instead, so the panel takes its
     * content size at once.
     */
    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(valueAnimator -> {
            if (listener == null
                    || currentState != PromptStateType.EXPANDING) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                layoutParams.height = value;
                setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null && currentState == PromptStateType.EXPANDING) {
                    listener.onExpanded();
                }
                // Set unconditionally, even when a collapse animator ends; collapseAnimator's own
                // end listener then replaces it with COLLAPSED.
                currentState = PromptStateType.EXPANDED;
            }
        });

        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private ValueAnimator collapseAnimator(int start) {
        ValueAnimator collapseAnimator = slideAnimator(start, getMinimumHeight());

        // Added after slideAnimator's end listener, so it runs second, overrides the EXPANDED just
        // set, then notifies onCollapsed.
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentState = PromptStateType.COLLAPSED;
                if (listener != null) {
                    listener.onCollapsed();
                }
            }
        });
        return collapseAnimator;
    }

    /**
     * Returns the panel to content size without touching the state or any running animator.
     */
    public void restartLayoutHeight() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);
    }

    public void restartLayoutHeightAndExpand() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);

        // Forces EXPANDING whatever the current state and starts a fresh show animator without
        // cancelling earlier ones. With a listener set, its frames keep the WRAP_CONTENT just
        // applied.
        currentState = PromptStateType.EXPANDING;
        animatorShow = slideAnimator(getMinimumHeight(), (extendedHeight != null) ? extendedHeight : 0);
        animatorShow.start();
    }

    public interface ExpandableRelativeLayoutListener {
        void onExpanded();

        void onCollapsed();
    }

    private enum PromptStateType {
        COLLAPSED,
        COLLAPSING,
        EXPANDING,
        EXPANDED;
    }
}

/*
 * Animates a vertical layout's height between its minimum height and the height measured on its
 * first non-empty layout. A four-value state tracks whether it is collapsed, expanded or moving
 * between them. The first real layout records that height and, when collapsed, posts a shrink to
 * the minimum. expand and collapse start ValueAnimators that write the height into the layout
 * params on every frame, then set the final state and tell the listener at the end; each cancels
 * the other's running animator. setStartExpanded has to be called before the first layout to skip
 * the initial shrink.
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

public class ExpandingLinearLayout extends LinearLayout {
    private enum PromptStateType {COLLAPSED, COLLAPSING, EXPANDING, EXPANDED}

    private ExpandableRelativeLayoutListener listener;
    private PromptStateType currentState = PromptStateType.COLLAPSED;
    /**
     * Null until the first layout with non-zero height and never reset, so later content changes
     * do not move the expanded target.
     */
    private Integer extendedHeight;
    private ValueAnimator animatorShow;
    private ValueAnimator animatorHide;

    public interface ExpandableRelativeLayoutListener {
        void onExpanded();
        void onCollapsed();
    }

    public ExpandingLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ExpandingLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandingLinearLayout(final Context context) {
        super(context);
        init();
    }

    protected void init() {
        this.setOrientation(VERTICAL);
    }

    public void setListener(ExpandableRelativeLayoutListener listener) {
        this.listener = listener;
    }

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
    protected void onLayout(final boolean changed,
                            final int left,
                            final int top,
                            final int right,
                            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A zero-height pass is not recorded, so extendedHeight waits for a real height.
        if (top == bottom) {
            return; // view is getting laid out but is still hidden
        }
        if (null == extendedHeight) {
            extendedHeight = bottom - top;
            if (PromptStateType.COLLAPSED == currentState) {
                // Posted so the params change happens after this layout pass; meanwhile the state
                // reads COLLAPSING, so collapse() returns early.
                post(() -> {
                    setCollapsed();
                    currentState = PromptStateType.COLLAPSED;
                });
                currentState = PromptStateType.COLLAPSING;
            }
        }
    }

    protected void setCollapsed() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Casts to LinearLayout params, so the parent must be a LinearLayout.
        params.height = getMinimumHeight();
        setLayoutParams(params);
    }

    public void expand() {
        switch (currentState) {
            case EXPANDED:
            case EXPANDING:
                return;
            case COLLAPSING:
                if (animatorHide != null) {
                    // Cancelling runs the hide animator's end listener, which briefly sets
                    // COLLAPSED and calls onCollapsed before the fall-through sets EXPANDING.
                    animatorHide.cancel();
                }
            default:
                currentState = PromptStateType.EXPANDING;
                // Before the first real layout the target is 0.
                animatorShow = slideAnimator(getMinimumHeight(), extendedHeight != null ? extendedHeight : 0);
                animatorShow.start();
                break;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    public void collapse() {
        // Starts from the current measured height, so a collapse during expansion continues from
        // where the animation is.
        final int finalHeight = getMeasuredHeight();

        switch (currentState) {
            case COLLAPSING:
            case COLLAPSED:
                return;
            case EXPANDING:
                // Cancelling runs the show animator's end listener, so the state briefly becomes
                // EXPANDED and onExpanded fires before the fall-through sets COLLAPSING.
                animatorShow.cancel();
            default:
                currentState = PromptStateType.COLLAPSING;
                animatorHide = collapseAnimator(finalHeight);
                animatorHide.start();
                break;
        }
    }

    private ValueAnimator slideAnimator(final int start, final int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        // Each frame sets the height through setLayoutParams, which triggers a new layout.
        animator.addUpdateListener(valueAnimator -> {
            int value = (Integer) valueAnimator.getAnimatedValue();
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.height = value;
            setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                currentState = PromptStateType.EXPANDED;
                if(listener != null) {
                    listener.onExpanded();
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private ValueAnimator collapseAnimator(final int start) {
        // Built from slideAnimator, so the per-frame height update is kept.
        ValueAnimator collapseAnimator = slideAnimator(start, getMinimumHeight());
        // Replaces the end listener from slideAnimator, so the end leaves the state COLLAPSED.
        collapseAnimator.removeAllListeners();
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                currentState = PromptStateType.COLLAPSED;
                if (listener != null) {
                    listener.onCollapsed();
                }
            }
        });
        return collapseAnimator;
    }

    /**
     * Only sets the state and leaves the height unchanged; calling it before the first layout
     * decides whether onLayout schedules the initial collapse.
     */
    public void setStartExpanded(boolean startExpanded) {
        currentState = startExpanded ? PromptStateType.EXPANDED : PromptStateType.COLLAPSED;
    }
}

/*
 * A ViewPager that sizes itself to its tallest page when the parent leaves its height unspecified,
 * and that can take part in nested scrolling. Every NestedScrollingChild call is forwarded to a
 * NestedScrollingChildHelper, and the ViewGroup parent-side callbacks go to a
 * NestedScrollingParentHelper; each constructor creates both helpers.
 */
package com.welravel.skystore.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.viewpager.widget.ViewPager;

public class NestedViewPager extends ViewPager implements NestedScrollingChild {
    /**
     * The helper starts with nested scrolling disabled, so startNestedScroll and the dispatch
     * methods return false until setNestedScrollingEnabled(true) is called.
     */
    private NestedScrollingChildHelper nestedScrollingChildHelper;
    /**
     * Only records the axes accepted through onNestedScrollAccepted and clears them in
     * onStopNestedScroll; getNestedScrollAxes reports them.
     */
    private NestedScrollingParentHelper nestedScrollingParentHelper;

    public NestedViewPager(Context context) {
        super(context);
        initNestedScrollingChildHelper();
    }

    /**
     * Runs after super returns, so once construction ends the helpers exist for every method
     * below.
     */
    private void initNestedScrollingChildHelper() {
        nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedScrollingChildHelper();
    }

    /**
     * A ViewPager is as tall as its parent allows, which inside the details' scroll is nothing:
     * there it takes the height of its tallest page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int height = 0;
            // Only page views currently attached as children count, so the height can change as
            // the pager adds or drops pages while swiping.
            for (int i = 0; i < getChildCount(); i++) {
                // Each page is measured with the pager's width spec and the unspecified height, so
                // it reports its natural height.
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
                // For example, with pages of 300, 540 and 420 px the pager becomes exactly 540 px;
                // with no pages it becomes 0.
                height = Math.max(height, getChildAt(i).getMeasuredHeight());
            }
            // Any other height mode reaches ViewPager unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        nestedScrollingParentHelper.onStopNestedScroll(target);
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollingParentHelper.getNestedScrollAxes();
    }
}

/*
 * Hosts a LoopViewPager as its first child and turns off child clipping so neighbouring pages stay
 * visible around the current one. It registers itself as the pager's page change listener, redraws
 * while a scroll is under way, and forwards every callback to an optional outside listener.
 * Touches on the container are shifted and passed to the pager.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private LoopViewPager mPager;
    /**
     * True while the scroll state is not idle; onPageScrolled then invalidates so the unclipped
     * side pages are redrawn.
     */
    private boolean mNeedsRedraw = false;

    private int centerWidth;
    private ViewPager.OnPageChangeListener listener;
    private boolean fadedIn;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //Disable clipping of children so non-selected pages are visible
        setClipChildren(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any failure, such as a missing child or a child of another type, becomes an
        // IllegalStateException. mPager is only set here, after inflation.
        try {
            mPager = (LoopViewPager) getChildAt(0);
            // This takes the pager's listener slot, so outside code must register through
            // setOnPageChangeListener on this class.
            mPager.setOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public LoopViewPager getViewPager() {
        return mPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerWidth = w / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Shifts x left by half the width minus 50 pixels. For a width of 1000, centerWidth is 500
        // and the offset is -450.
        ev.offsetLocation(-centerWidth + 50, 0);
        return mPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNeedsRedraw) invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        int count = adapter.getCount();
        // With 4 pages, both the value passed with the adapter and the offscreen limit are 8.
        mPager.setAdapter(adapter, count * 2);
        mPager.setOffscreenPageLimit(count * 2);
        mPager.setClipChildren(false);

    }

    public void setLoopViewPagerListener(LoopViewPagerListener loopViewPagerListener) {
        mPager.setLoopViewPagerListener(loopViewPagerListener);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }
}

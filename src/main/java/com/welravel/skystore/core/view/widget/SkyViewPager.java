package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A ViewPager whose page change can be slowed down with setScrollSpeed.
 */
public class SkyViewPager extends ViewPager {

    public SkyViewPager(Context context) {
        super(context);
    }

    public SkyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each later page change, by code or by swipe, scrolls over the given duration in milliseconds.
     */
    public void setScrollSpeed(final int durationMs) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, durationMs);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, durationMs);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // the pager keeps its own speed
        }
    }

    /**
     * Moves to the item; with always, the move (and its page-selected callback) happens even when
     * the item is already the current one.
     */
    public void setCurrentItem(int item, boolean smoothScroll, boolean always) {
        try {
            Method setCurrentItemInternal = ViewPager.class.getDeclaredMethod("setCurrentItemInternal",
                    int.class, boolean.class, boolean.class);
            setCurrentItemInternal.setAccessible(true);
            setCurrentItemInternal.invoke(this, item, smoothScroll, always);
        } catch (ReflectiveOperationException e) {
            setCurrentItem(item, smoothScroll);
        }
    }
}

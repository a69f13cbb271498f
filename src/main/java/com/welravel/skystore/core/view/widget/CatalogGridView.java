/*
 * A ListView that sends every scroll listener it is given to one MultipleScrollListener, which is
 * installed as the base class's listener. Touches are intercepted for scrolling only when the
 * gesture is mostly vertical, and all of them are swallowed while a smooth scroll posted by
 * postSmoothScroll runs. onScroll moves and fades a hero view in parallax with the header's
 * distance from the top. computeScrollY precomputes item offsets assuming a uniform item height.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welravel.skystore.support.util.MultipleScrollListener;

@Deprecated
public class CatalogGridView extends ListView implements AbsListView.OnScrollListener {

    private static final boolean SNAPING_ENABLED = false;
    private GestureDetector gestureDetector;
    /**
     * Reports a scroll or fling as handled only when its vertical component dominates; for
     * example, distanceX 3 and distanceY 10 gives true.
     */
    private final GestureDetector.OnGestureListener yScrollDetector = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return (Math.abs(distanceY) > Math.abs(distanceX));
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return (Math.abs(velocityY) > Math.abs(velocityX));
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Just need to return true for this to work!
            return true;
        }
    };
    /**
     * Set while a smooth scroll posted by postSmoothScroll runs; during that time
     * onInterceptTouchEvent consumes every event.
     */
    protected boolean isAnimating;

    private MultipleScrollListener multipleScrollListener = new MultipleScrollListener();

    private int mHeight;
    private int mItemCount;
    /**
     * Top offset in pixels of each adapter item, filled by computeScrollY together with mItemCount
     * and the total mHeight.
     */
    private int[] mItemOffsetY;

    private View heroView;
    private float distanceFromTop;
    private int overallHeight;
    private Boolean quickFade;
    private CatalogHeaderView headerView;

    public CatalogGridView(Context context) {
        super(context);
        postConstruct();
    }

    public CatalogGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        postConstruct();
    }

    public CatalogGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        postConstruct();
    }

    private void postConstruct() {
        gestureDetector = new GestureDetector(getContext(), yScrollDetector);
        // Calling super bypasses the override below, which would otherwise add the multiplexer to
        // itself.
        super.setOnScrollListener(multipleScrollListener);
    }


    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Adds rather than replaces, so repeated calls accumulate listeners.
        multipleScrollListener.addScrollListener(listener);
    }

    private void postSmoothScroll(final float pixelOffset) {
        // Duration in ms is twice the offset in dp; for example, 300 px at density 2 gives 300 ms.
        final int animationDuration = (int) Math.abs((pixelOffset * 2 / getResources().getDisplayMetrics().density));
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollBy((int) pixelOffset, animationDuration);
                isAnimating = true;
            }
        });

        // Posted with the same delay as the scroll's duration, so the flag clears roughly when the
        // scroll ends.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimating = false;
            }
        }, animationDuration);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Nothing assigns heroView, headerView or quickFade, so without a hero there is nothing
        // to move or fade.
        if (heroView == null) {
            return;
        }

        // Only the presence of a second child is checked; the distance itself comes from the
        // header's bottom edge.
        View v = getChildAt(1);

        if (v != null) {
            if (firstVisibleItem == 0) {
                // Clamped so a header scrolled past the top counts as 0.
                distanceFromTop = Math.max(0, headerView.getBottom());
            } else {
                distanceFromTop = 0.0f;
            }
        }

        heroView.setAlpha(getAlpha(quickFade));

        // The hero moves at 0.7 of the gap; for example, distanceFromTop 100 and overallHeight 400
        // give a translation of -210.
        float translation = (distanceFromTop - overallHeight) * 0.7f;
        heroView.setTranslationY(translation);

    }

    private float getAlpha(Boolean fastFade) {
        float alpha = 0.0f;
        if (fastFade) {
            // Fast fade subtracts half the remaining gap; for example, distance 200 and height 400
            // give (200 - 100) / 400 = 0.25 instead of 0.5, clamped to [0, 1].
            alpha = Math.max(0, Math.min((distanceFromTop + ((distanceFromTop - overallHeight) * 0.5f)) / overallHeight, 1));
        } else {
            alpha = Math.max(0, Math.min(distanceFromTop / overallHeight, 1));
        }
        return alpha;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // While animating, every event is intercepted, so children receive none.
        if (!isAnimating) {
            if (gestureDetector.onTouchEvent(ev)) {
                // ACTION_DOWN always reaches super because onDown returns true; later events do so
                // only when the detector sees a vertical-dominant scroll or fling.
                consumed = super.onInterceptTouchEvent(ev);
            }
        } else
            consumed = true;
        return consumed;
    }

    /**
     * Computes the vertical offset of every item, assuming all items have the
     * measured height of the first one.
     */
    public void computeScrollY() {
        mHeight = 0;
        // The array is sized by the adapter count, and the assignment stores that count in
        // mItemCount.
        mItemOffsetY = new int[mItemCount = getAdapter().getCount()];
        if (mItemCount == 0) {
            return;
        }

        // Determine the height of the first view
        View view = getAdapter().getView(0, null, this);
        if (view != null) {
            // Measured unconstrained, so the view reports its natural height.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemOffsetY[0] = mHeight;
            mHeight += view.getMeasuredHeight();
        }
        for (int i = 1; i < mItemCount; ++i) {
            mItemOffsetY[i] = mHeight;
            // Every item reuses the first view's height; for example, with a height of 120, item 3
            // starts at 360.
            mHeight += view.getMeasuredHeight();
        }
    }


}

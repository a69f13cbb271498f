/*
 * ViewPager that loops over an adapter by wrapping it in LoopPagerAdapterWrapper and jumping
 * without animation from padding pages back to the matching real page. Callers see real indices:
 * getAdapter, getCurrentItem and the outer page-change listener translate from padded positions,
 * and setCurrentItem translates to them. An internal listener, registered by the constructors,
 * watches scrolling. When the pager settles on an edge page, it jumps and tells the
 * LoopViewPagerListener that the items were reordered. setAdapter must be called before
 * setCurrentItem, which uses the wrapper.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager which loops around a {@link PagerAdapter}.
 */
@Deprecated
public class LoopViewPager extends ViewPager {
    private static final int DEFAULT_VISIBLE_ITEMS = 1;

    private LoopPagerAdapterWrapper mAdapter;
    private OnPageChangeListener mOuterPageChangeListener;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Defaults to a no-op so the reorder callbacks need no null check.
     */
    private LoopViewPagerListener loopViewPagerListener = LoopViewPagerListener.NO_OP;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //*****************  Wrapped methods  *****************


    @Override
    public PagerAdapter getAdapter() {
        // Returns the wrapped adapter, or null before setAdapter is called.
        return mAdapter != null ? mAdapter.getRealAdapter() : mAdapter;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        setAdapter(adapter, DEFAULT_VISIBLE_ITEMS);
    }

    public void setAdapter(PagerAdapter adapter, int visibleItems) {
        this.visibleItems = visibleItems;

        mAdapter = new LoopPagerAdapterWrapper(adapter, visibleItems);
        super.setAdapter(mAdapter);
        // Real index 0 is padded page visibleItems, so the pager starts on the first real item
        // rather than on a padding copy.
        setCurrentItem(0, false);
    }

    @Override
    public int getCurrentItem() {
        return mAdapter != null ? mAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItemWithEqualCheck(item, true);
    }

    public void setCurrentItemWithEqualCheck(int item, boolean smoothScroll){
        // Compares against the real index, so asking for the page already shown does nothing.
        if (getCurrentItem() != item){
            setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Maps a real index to the padded position the base pager expects; this requires
        // setAdapter to have run.
        item = mAdapter.toInnerPosition(item);
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Stores the caller's listener instead of registering it; the internal listener forwards
        // translated events to it.
        mOuterPageChangeListener = listener;
    }

    /**
     * Sets the listener to be notified when the pages are reordered in the {@link ViewPager}.
     *
     * @param loopViewPagerListener the listener to notify
     */
    public void setLoopViewPagerListener(LoopViewPagerListener loopViewPagerListener) {
        this.loopViewPagerListener = loopViewPagerListener;
    }

    private void init() {
        // The listener field is already assigned here, because instance initializers run right
        // after super() and before the rest of the constructor body.
        super.setOnPageChangeListener(onPageChangeListener);
    }

    private final OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        // Starts at -1 so that the first settled frame cannot look like two zero offsets in a row.
        private float mPreviousOffset = -1;
        private float mPreviousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            int realPosition = mAdapter.toRealPosition(position);
            // Suppresses repeat notifications for the same real page, e.g. after an edge jump
            // lands on a page that mirrors the one just reported.
            if (mPreviousPosition != realPosition) {
                mPreviousPosition = realPosition;
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = position;
            if (mAdapter != null) {
                realPosition = mAdapter.toRealPosition(position);

                // Jumps only after two zero offsets in a row on an edge page, that is, once the
                // scroll has settled there. With 3 items and visibleItems 1, padded page 4 folds
                // to real 0 and is replaced by padded page 1.
                if (positionOffset == 0 && mPreviousOffset == 0 && isAtEdge(position)) {
                    setCurrentItem(realPosition, false);
                    loopViewPagerListener.onItemsReordered();
                }
            }
            mPreviousOffset = positionOffset;
            if (mOuterPageChangeListener != null) {
                // Scrolling from the last real item is reported without an offset: past halfway,
                // the outer listener is told the first item; otherwise it is told the last one.
                if (realPosition != mAdapter.getRealCount() - 1) {
                    mOuterPageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                } else {
                    if (positionOffset > .5) {
                        mOuterPageChangeListener.onPageScrolled(0, 0, 0);
                    } else {
                        mOuterPageChangeListener.onPageScrolled(realPosition, 0, 0);
                    }
                }
            }
        }

        private boolean isAtEdge(int position) {
            // With one padding page, the edges are pages 0 and getCount()-1; for example, 5 pages
            // gives 0 and 4. For larger values, the test is a position below visibleItems-1 or
            // above getCount()-visibleItems; for example, visibleItems 2 with 3 items (7 pages)
            // matches only 0 and 6.
            if (visibleItems == 1)
                return position == visibleItems - 1 || position == mAdapter.getCount() - visibleItems;
            else
                return position < (visibleItems - 1) || position > mAdapter.getCount() - visibleItems;

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mAdapter != null) {
                // Reads the base class position, since this class's getCurrentItem returns a
                // folded index that isAtEdge cannot use.
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = mAdapter.toRealPosition(position);
                // Second trigger for the edge jump: the scroll state becomes idle while on an edge
                // page.
                if (state == ViewPager.SCROLL_STATE_IDLE && isAtEdge(position)) {
                    setCurrentItem(realPosition, false);
                    loopViewPagerListener.onItemsReordered();
                }
            }
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
}

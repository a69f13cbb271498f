/*
 * Wraps a PagerAdapter and adds visibleItems padding pages on each side so that a pager can appear
 * to loop. Positions from the pager lie in the padded range 0 to getCount()-1. toRealPosition
 * folds them back onto the wrapped adapter's indices, and toInnerPosition maps the other way. Item
 * creation and destruction are forwarded with the folded index, except for fragment-based
 * adapters, which receive the padded position unchanged. The other lifecycle calls pass straight
 * through.
 */
package com.welravel.skystore.core.view.widget;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A {@link PagerAdapter} which wraps around a supplied {@link PagerAdapter} adds extra views to either side. For example
 * if the wrapped adapter contains ["Top", "Movies", "Music"] then a single left visible padding view would make
 * the data set look like ["Music", "Top", "Movies", "Music", "Top"].
 *
 */
@Deprecated
public class LoopPagerAdapterWrapper extends PagerAdapter {
    //-----------------------------------------------------------------------------
    // Instance Variables
    //-----------------------------------------------------------------------------
    private final PagerAdapter mAdapter;
    /**
     * Number of padding pages on each side; 0 leaves positions unchanged in both directions.
     */
    private final int visibleItems;

    //-----------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------
    public LoopPagerAdapterWrapper(PagerAdapter adapter, int visibleItems) {
        mAdapter = adapter;
        this.visibleItems = visibleItems;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        // Example with 3 real items and visibleItems 1: position 0 gives (0-1)%3 = -1, corrected
        // to 2, and position 4 gives 3%3 = 0, so the padding pages mirror the last and first
        // items. The wrapped adapter must not be empty, because a count of 0 makes the modulo
        // throw ArithmeticException.
        int realPosition = (position - visibleItems) % realCount;
        if (realPosition < 0)
            realPosition += realCount;

        return realPosition;
    }

    public int toInnerPosition(int position) {
        // Maps real index 0 to the first non-padding page, position visibleItems.
        return position + visibleItems;
    }

    //-----------------------------------------------------------------------------
    // PagerAdapter Implementation
    //-----------------------------------------------------------------------------
    @Override
    public int getCount() {
        // E.g. 3 real items with visibleItems 1 give 5 pages.
        return mAdapter.getCount() + 2 * visibleItems;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    public PagerAdapter getRealAdapter() {
        return  mAdapter;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fragment-based adapters receive the padded position unchanged; any other adapter
        // receives the folded real index.
        if (!(mAdapter instanceof FragmentPagerAdapter) && !(mAdapter instanceof FragmentStatePagerAdapter)) {
            position = toRealPosition(position);
        }
        return mAdapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!(mAdapter instanceof FragmentPagerAdapter) && !(mAdapter instanceof FragmentStatePagerAdapter)) {
            position = toRealPosition(position);
        }
        mAdapter.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        mAdapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return mAdapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mAdapter.startUpdate(container);
    }
}

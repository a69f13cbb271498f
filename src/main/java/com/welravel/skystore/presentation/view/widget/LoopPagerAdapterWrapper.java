/*
 * Wraps another PagerAdapter and reports one extra page on each side, so a pager can show the last
 * real item before the first and the first after the last. For plain adapters, toRealPosition maps
 * wrapper positions to real ones; fragment adapters get the wrapper position unchanged. The other
 * lifecycle and state calls pass straight through, and toInnerPosition maps real positions back to
 * wrapper ones.
 */
package com.welravel.skystore.presentation.view.widget;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public class LoopPagerAdapterWrapper extends PagerAdapter {

    /**
     * Number of padding pages on each side; toRealPosition and toInnerPosition both depend on the
     * left count.
     */
    public static final int EXTRA_ITEM_COUNT_LEFT = 1;
    public static final int EXTRA_ITEM_COUNT_RIGHT = 1;

    private PagerAdapter mAdapter;

    LoopPagerAdapterWrapper(PagerAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty inner adapter yields 0 rather than 2, so there are no padding pages without
        // content. Three real pages give five.
        return mAdapter.getCount() > 0 ?
                mAdapter.getCount() + EXTRA_ITEM_COUNT_LEFT + EXTRA_ITEM_COUNT_RIGHT : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fragment adapters receive the unmapped wrapper position. Other adapters get the real
        // position, so wrapper page 0 builds the last real page.
        return mAdapter.instantiateItem(container,
                mAdapter instanceof FragmentPagerAdapter || mAdapter instanceof FragmentStatePagerAdapter ?
                        position : toRealPosition(position)
        );
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mAdapter.destroyItem(container,
                mAdapter instanceof FragmentPagerAdapter || mAdapter instanceof FragmentStatePagerAdapter ?
                        position : toRealPosition(position),
                object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return mAdapter.isViewFromObject(view, o);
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

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Passes the wrapper position through unmapped.
        mAdapter.setPrimaryItem(container, position, object);
    }

    int toRealPosition(int position) {
        int realCount = getRealCount();
        // Guards the modulo below against division by zero when the inner adapter is empty.
        if (realCount == 0) {
            return 0;
        }

        // Shifts by the left padding, then wraps. Java's % keeps the sign, hence the correction
        // below. With 3 real items, position 0 gives -1, then 2; position 1 gives 0; position 4
        // gives 0.
        int realPosition = (position - EXTRA_ITEM_COUNT_LEFT) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }

        return realPosition;
    }

    int getRealCount() {
        return mAdapter.getCount();
    }

    PagerAdapter getRealAdapter() {
        return mAdapter;
    }

    /**
     * Inverse of toRealPosition for in-range positions: real 0 becomes wrapper 1.
     */
    int toInnerPosition(int realPosition) {
        return realPosition + EXTRA_ITEM_COUNT_LEFT;
    }
}

package com.welravel.skystore.core.view.widget;

/**
 * Listener which will be invoked when the pages within the {@link LoopViewPager} have been reordered, i.e. when
 * the data set position index has changed so the items are one position to the left or right.
 */
@Deprecated
public interface LoopViewPagerListener {
    /**
     * The default, so the pager can notify without a null check.
     */
    LoopViewPagerListener NO_OP = () -> { };

    void onItemsReordered();
}

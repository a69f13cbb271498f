/*
 * Callbacks a pager page gets when it is shown or hidden.
 */
package com.welravel.skystore.core.view.indicator.submenu;

public interface SkyPageChangeListener {
    void onVisibleInPager();

    void onInvisibleInPager();
}

/*
 * Styles the tabs that setupWithViewPager creates: it sets the app typeface on each tab's text
 * views and switches to scrollable mode when there are more tabs than a resource limit allows. The
 * typeface is loaded once in every constructor through init, and the styling runs only after the
 * superclass has built the tabs.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.view.TypefaceModule;
import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout with custom styling for tabs.
 */
public class SkyTabLayout extends TabLayout {

    private Typeface typeface;

    public SkyTabLayout(Context context) {
        super(context);
        init();
    }

    public SkyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        typeface = TypefaceModule.skyFont();
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        // Must run after the super call, because the tab views exist only once the pager has been
        // set up.
        setCustomTabs();
    }

    private void setCustomTabs() {
        // Assumes the first child is a ViewGroup that holds one ViewGroup per tab. A different
        // structure makes these casts throw ClassCastException.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        int tabsCount = mainView.getChildCount();

        for (int i = 0; i < tabsCount; ++i) {
            ViewGroup viewGroup = (ViewGroup) mainView.getChildAt(i);
            int tabChildsCount = viewGroup.getChildCount();
            for (int j = 0; j < tabChildsCount; ++j) {
                View child = viewGroup.getChildAt(j);
                // Only direct children of a tab are checked, so a TextView nested deeper keeps its
                // typeface.
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(typeface);
                }
            }
        }

        // If max_fixed_tab_number were 4, five tabs would switch to MODE_SCROLLABLE and four would
        // keep the current mode. Nothing here switches back to fixed.
        if (tabsCount > getResources().getInteger(R.integer.max_fixed_tab_number)) {
            setTabMode(MODE_SCROLLABLE);
        }
    }
}

package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh around the catalogue grids; listeners implement SkySwipeRefreshLayout.OnRefreshListener.
 */
public class SkySwipeRefreshLayout extends SwipeRefreshLayout {

    public SkySwipeRefreshLayout(Context context) {
        super(context);
    }

    public SkySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

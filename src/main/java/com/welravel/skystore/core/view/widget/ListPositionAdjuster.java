/*
 * Contract for scrolling an AbsListView so that a given child ends up at an offset, reporting
 * completion through a listener.
 */
package com.welravel.skystore.core.view.widget;

import android.view.View;
import android.widget.AbsListView;

import com.welravel.skystore.core.controller.listener.OnScrollFinishedListener;

public interface ListPositionAdjuster {
    void scrollToView(AbsListView listView, View child, int offset, OnScrollFinishedListener onScrollFinishedListener);
}

/*
 * Scrolls a list just enough to bring a view fully into sight, then tells a listener when that
 * scroll should be done. It measures completion by waiting the same duration it gave the smooth
 * scroll, not by observing the scroll.
 */
package com.welravel.skystore.core.view.widget;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;

import com.welravel.skystore.core.controller.listener.OnScrollFinishedListener;
import com.welravel.skystore.core.util.ViewUtils;

public class SmoothListPositionAdjuster implements ListPositionAdjuster {
    /**
     * Duration in milliseconds, used both for the smooth scroll and for the delay before the
     * listener is notified.
     */
    private final int animationDuration;


    public SmoothListPositionAdjuster(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    @Override
    public void scrollToView(final AbsListView listView, final View view, final int position, final OnScrollFinishedListener listener) {
        Rect viewRect = ViewUtils.getAbsHitRect(view);
        Rect listRect = ViewUtils.getAbsHitRect(listView);

        // Rect.contains requires the view to lie entirely inside the list, so a view that is only
        // partly visible still causes a scroll.
        boolean willScroll = !listRect.contains(viewRect);

        if (willScroll) {
            // Aligns the bottom edges. For example, a view bottom at 900 and a list bottom at 800
            // scroll down by 100. A view with bottom 150 in a list ending at 800 gives -650 and
            // scrolls up.
            listView.smoothScrollBy(viewRect.bottom - listRect.bottom, animationDuration);
        }
        // Notify the listener once the scroll animation is expected to have finished
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onScrollToViewFinished(view, position);
            }
        }, willScroll ? animationDuration : 0);
    }
}

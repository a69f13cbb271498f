/*
 * Fans each scroll callback of one list view out to a list of registered listeners, so several can
 * observe the same view.
 */
package com.welravel.skystore.support.util;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public class MultipleScrollListener implements AbsListView.OnScrollListener {

    /**
     * Duplicates are allowed and each copy is called; remove drops only the first match.
     */
    private List<AbsListView.OnScrollListener> listeners = new ArrayList<>();

    public void addScrollListener(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AbsListView.OnScrollListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Null entries are skipped; listeners must not add or remove while being notified, since
        // the list is being iterated.
        for (AbsListView.OnScrollListener listener : listeners) {
            if (listener != null) {
                listener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : listeners) {
            if (listener != null) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}

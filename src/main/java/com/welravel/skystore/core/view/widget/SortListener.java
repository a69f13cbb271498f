/*
 * Callback with two actions, sort and filter. Neither takes arguments or returns a value, so
 * implementers must hold any state they need.
 */
package com.welravel.skystore.core.view.widget;

public interface SortListener {
    void sort();

    void filter();
}

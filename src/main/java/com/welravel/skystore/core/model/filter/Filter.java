/*
 * Generic contract that returns the subset of a list to show, with an Android Context passed to
 * implementations.
 */
package com.welravel.skystore.core.model.filter;

import android.content.Context;

import java.util.List;

public interface Filter<T> {
    List<T> filter(List<T> items, Context context);
}

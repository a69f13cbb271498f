package com.welravel.skystore.models;

import com.welravel.skystore.support.arrow.functions.Predicate;

import java.util.List;

/**
 * Searches over lists, in order. A null list counts as empty.
 */
public final class ListHelper {

    private ListHelper() {
    }

    /** The first item that matches, or null. */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        final int index = indexOf(list, predicate);
        return index >= 0 ? list.get(index) : null;
    }

    /** The position of the first item that matches, or -1. */
    public static <T> int indexOf(List<T> list, Predicate<T> predicate) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (predicate.apply(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The last item, or null for an empty list. */
    public static <T> T last(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }
}

/*
 * Builds new, mutable ArrayLists from an array or varargs, or from any Iterable, copying the
 * elements in order; the caller owns the result.
 */
package com.welravel.skystore.support.arrow.collections;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ArrayList builders.
 */
public final class Lists {

    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Sized to the element count, so adding the elements never grows the backing array.
        ArrayList<E> list = new ArrayList<>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }

    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        ArrayList<E> list = new ArrayList<>();
        for (E element : elements) {
            list.add(element);
        }
        return list;
    }
}

/*
 * Filters a Collection by a Predicate into a new ArrayList and leaves the input unchanged. An
 * empty input, or no match, gives an empty result, not null.
 */
package com.welravel.skystore.support.arrow.collections;

import com.welravel.skystore.support.arrow.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collection filters.
 */
public final class MoreCollections {

    private MoreCollections() {
    }

    /** The matching elements, in iteration order, as a new collection. */
    public static <E> Collection<E> filter(Collection<E> collection, Predicate<? super E> predicate) {
        // Typed as Collection, but it is an ArrayList, so it keeps duplicates and iteration order.
        Collection<E> result = new ArrayList<>();
        for (E element : collection) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }
}

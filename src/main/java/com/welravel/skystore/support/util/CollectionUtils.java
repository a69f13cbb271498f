/*
 * Helpers that run list and collection operations (mapping, filtering and visiting each element)
 * through the arrow functional interfaces, so callers pass a small function object instead of
 * writing the loop. Each method is static and keeps no state.
 */
package com.welravel.skystore.support.util;

import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.collections.Lists;
import com.welravel.skystore.support.arrow.collections.MoreCollections;
import com.welravel.skystore.support.arrow.functions.Consumer;
import com.welravel.skystore.support.arrow.functions.Function;
import com.welravel.skystore.support.arrow.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    /**
     * Builds a new list with one mapped value per input item, in input order; both arguments are
     * checked for null before any work, and the result is presized to the input size.
     */
    public static <O, T> List<T> map(List<O> items, Function<O, T> theMapper) {
        Preconditions.checkNotNull(items);
        Preconditions.checkNotNull(theMapper);
        ArrayList<T> result = new ArrayList<T>(items.size());
        for (O item : items) {
            result.add(theMapper.apply(item));
        }
        return result;
    }

    public static <E> Collection<E> filter(Collection<E> collection, Predicate<? super E> predicate) {
        return MoreCollections.filter(collection, predicate);
    }

    /**
     * A List argument selects this overload over the Collection one, and the filtered view is
     * copied into a fresh ArrayList.
     */
    public static <E> ArrayList<E> filter(List<E> collection, Predicate<? super E> predicate) {
        return Lists.newArrayList(MoreCollections.filter(collection, predicate));
    }

    /**
     * Returns the same list it was given, so a call can be chained.
     */
    public static <O> List<O> forEach(List<O> input, Consumer<O> consumer) {
        for (O data : input) {
            consumer.accept(data);
        }
        return input;
    }
}

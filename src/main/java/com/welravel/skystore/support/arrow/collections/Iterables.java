package com.welravel.skystore.support.arrow.collections;

import com.welravel.skystore.support.arrow.functions.Predicate;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Searches and filters over any Iterable, in iteration order.
 */
public final class Iterables {

    private Iterables() {
    }

    /** The first element that matches, or absent; a null element that matches gives absent. */
    public static <T> Optional<T> tryFind(Iterable<T> iterable, Predicate<? super T> predicate) {
        for (T element : iterable) {
            if (predicate.apply(element)) {
                return Optional.fromNullable(element);
            }
        }
        return Optional.absent();
    }

    /** The first element that matches; throws NoSuchElementException when none does. */
    public static <T> T find(Iterable<T> iterable, Predicate<? super T> predicate) {
        for (T element : iterable) {
            if (predicate.apply(element)) {
                return element;
            }
        }
        throw new NoSuchElementException();
    }

    /** The matching elements, as a new list. */
    public static <T> List<T> filter(Iterable<T> unfiltered, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (T element : unfiltered) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /** The elements as "[a, b, c]". */
    public static String toString(Iterable<?> iterable) {
        StringBuilder builder = new StringBuilder("[");
        Iterator<?> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append(']').toString();
    }
}

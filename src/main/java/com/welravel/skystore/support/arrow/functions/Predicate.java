package com.welravel.skystore.support.arrow.functions;

/**
 * A test on one value.
 */
public interface Predicate<T> {
    boolean apply(T input);
}

package com.welravel.skystore.support.arrow.functions;

/**
 * Maps one value to another.
 */
public interface Function<F, T> {
    T apply(F input);
}

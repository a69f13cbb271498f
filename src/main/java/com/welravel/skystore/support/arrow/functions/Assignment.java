package com.welravel.skystore.support.arrow.functions;

/**
 * Gives a value, with no input.
 */
public interface Assignment<T> {
    T apply();
}

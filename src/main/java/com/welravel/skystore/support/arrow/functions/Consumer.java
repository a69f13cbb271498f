package com.welravel.skystore.support.arrow.functions;

/**
 * Takes one value and gives nothing back.
 */
public interface Consumer<T> {
    void accept(T input);
}

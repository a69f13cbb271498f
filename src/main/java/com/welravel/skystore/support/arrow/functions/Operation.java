package com.welravel.skystore.support.arrow.functions;

/**
 * A step with no input and no result.
 */
public interface Operation {
    void apply();
}

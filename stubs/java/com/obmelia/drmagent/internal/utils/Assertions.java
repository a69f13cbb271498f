// Stand-in for the DRM agent library's Assertions, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.utils;

public final class Assertions {
    public static void checkArgument(boolean condition) {
        if (!condition) throw new IllegalArgumentException();
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}

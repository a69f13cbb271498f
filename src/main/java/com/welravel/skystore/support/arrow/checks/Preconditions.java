/*
 * Static checks that return the checked reference when it is non-null, so a call can wrap an
 * assignment. Otherwise they throw NullPointerException or IllegalArgumentException at once.
 */
package com.welravel.skystore.support.arrow.checks;

/**
 * Argument checks that fail fast.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * The message goes through String.valueOf, so a null message gives the text "null" rather than
     * a second failure.
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}

/*
 * Null-tolerant string checks and conversions: null counts as empty, and isBlank also treats
 * whitespace-only text such as "  " as blank.
 */
package com.welravel.skystore.support.arrow.strings;

/**
 * Null-safe string checks.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /** True for null, empty, or only whitespace. */
    public static boolean isBlank(String string) {
        // trim drops characters up to U+0020 at both ends, so "\t\n" is blank too.
        return string == null || string.trim().isEmpty();
    }

    public static boolean isNotBlank(String string) {
        return !isBlank(string);
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }
}

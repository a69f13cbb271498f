/*
 * Writes Android log messages under a tag built from a fixed decoded prefix and the caller's
 * feature name. Each method checks Log.isLoggable for its level before formatting or writing
 * anything. The static block calls StringDecoder.load for this class when the class is first
 * initialized, before any tag prefix is decoded. The debug, info and warn variants build the
 * message with String.format, while error passes the message unformatted and the throwable to
 * Log.e.
 */
package logging;

import android.util.Log;

import strings.StringDecoder;

import unnamed.PigeonUtils;

public final class TaggedLog {
    private static final String tag = null;
    private static final int level = 0;

    static {
        StringDecoder.load(TaggedLog.class, 621);
    }

    private TaggedLog() {  }

    // Log tags are cut to at most 23 characters.
    private static String buildTag(String feature, String info) {
        String fullTag = PigeonUtils.concat(feature, info);
        if (fullTag.length() > 23) {
            return fullTag.substring(0, 23);
        } else {
            return fullTag;
        }
    }
    /**
     * Joins the decoded prefix and the feature with PigeonUtils.prefixTag; this path does not go
     * through buildTag.
     */
    private static String tagFor(String feature) {
        return PigeonUtils.prefixTag(StringDecoder.decode(17472), feature);
    }

    public static void debug(String feature, String message) {
        String tagFor = tagFor(feature);
        // When the level is off for this tag, the check skips both the write and any formatting.
        if (Log.isLoggable(tagFor, Log.DEBUG)) {
            Log.d(tagFor, message);
        }
    }
    public static void debugWithArg(String feature, String format, Object arg1) {
        String tagFor = tagFor(feature);
        if (Log.isLoggable(tagFor, Log.DEBUG)) {
            Log.d(tagFor, String.format(format, arg1));
        }
    }

    public static void debugWithArgs(String feature, String format, Object arg1, Object arg2) {
        String tagFor = tagFor(feature);
        if (Log.isLoggable(tagFor, Log.DEBUG)) {
            Log.d(tagFor, String.format(format, arg1, arg2));
        }
    }
    /**
     * args is passed on as the whole array, so each element fills one format specifier in order.
     */
    public static void debugVarargs(String feature, String format, Object... args) {
        String tagFor = tagFor(feature);
        if (Log.isLoggable(tagFor, Log.DEBUG)) {
            Log.d(tagFor, String.format(format, args));
        }
    }

    public static void info(String feature, String format, Object arg) {
        String tagFor = tagFor(feature);
        if (Log.isLoggable(tagFor, Log.INFO)) {
            Log.i(tagFor, String.format(format, arg));
        }
    }
    /**
     * message serves as the format string, and arg fills its specifier.
     */
    public static void warn(String feature, String message, Object arg) {
        String tagFor = tagFor(feature);
        if (Log.isLoggable(tagFor, Log.WARN)) {
            Log.w(tagFor, String.format(message, arg));
        }
    }
    public static void error(String feature, String message, Throwable throwable) {
        String tagFor = tagFor(feature);
        if (Log.isLoggable(tagFor, Log.ERROR)) {
            // message is logged as given, with no formatting, and the throwable's stack trace goes
            // with it.
            Log.e(tagFor, message, throwable);
        }
    }
}

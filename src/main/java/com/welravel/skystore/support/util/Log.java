/*
 * Static logging front. It prints to android.util.Log only while shouldPrint is on, and for w and
 * e alone it also reports to Crashlytics while sendToCrashlytics is on. Both flags are
 * process-wide static state, defaulting to print on and report off, so setup must call the setters
 * before logging to get any other behaviour. Messages pass through String.valueOf, so a null
 * message prints as "null".
 */
package com.welravel.skystore.support.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's log: prints through android.util.Log when printing is on (debug builds), and sends
 * warnings and errors to Crashlytics when that is on (release builds).
 */
public final class Log {

    private static boolean shouldPrint = true;
    private static boolean sendToCrashlytics = false;

    private Log() {
    }

    public static void setShouldPrint(boolean shouldPrint) {
        Log.shouldPrint = shouldPrint;
    }

    public static void setSendToCrashlytics(boolean sendToCrashlytics) {
        Log.sendToCrashlytics = sendToCrashlytics;
    }

    public static void v(String tag, String message) {
        if (shouldPrint) {
            android.util.Log.v(tag, String.valueOf(message));
        }
    }

    public static void v(String tag, String message, Throwable throwable) {
        if (shouldPrint) {
            android.util.Log.v(tag, String.valueOf(message), throwable);
        }
    }

    public static void d(String tag, String message) {
        if (shouldPrint) {
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (shouldPrint) {
            android.util.Log.d(tag, String.valueOf(message), throwable);
        }
    }

    public static void i(String tag, String message) {
        if (shouldPrint) {
            android.util.Log.i(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (shouldPrint) {
            android.util.Log.i(tag, String.valueOf(message), throwable);
        }
    }

    /**
     * A null throwable makes android.util.Log.w print the message alone, and report then logs
     * without recording an exception.
     */
    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (shouldPrint) {
            android.util.Log.w(tag, String.valueOf(message), throwable);
        }
        // Runs whether or not printing is on, so a build with printing off still reports warnings
        // and errors.
        report(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (shouldPrint) {
            android.util.Log.e(tag, String.valueOf(message), throwable);
        }
        report(tag, message, throwable);
    }

    /**
     * Adds "tag: message" to the Crashlytics log and, when a throwable is given, records it as a
     * non-fatal exception. String concatenation turns a null message into "null".
     */
    private static void report(String tag, String message, Throwable throwable) {
        if (sendToCrashlytics) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(tag + ": " + message);
            if (throwable != null) {
                crashlytics.recordException(throwable);
            }
        }
    }
}

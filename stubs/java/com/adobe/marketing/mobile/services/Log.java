// Stand-in for the Adobe mobile SDK's logger, services.Log (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile.services;

/** The SDK's logger; writes to the Android log. */
public final class Log {
    private Log() {
    }

    /** A debug line: extension, source and message (the format, filled in with params when there are any). */
    public static void debug(String extension, String source, String format, Object... params) {
        android.util.Log.d(extension, source + " - " + (params.length == 0 ? format : String.format(format, params)));
    }
}

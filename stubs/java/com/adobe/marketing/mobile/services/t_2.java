// Stand-in for the Adobe mobile SDK's logger (services.Log), under the name the app uses (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile.services;

import android.util.Log;

/** The SDK's logger; writes to the Android log. */
public final class t_2 {
    private t_2() {
    }

    /** A debug line: extension, source and message. */
    public static void a(String extension, String source, String message) {
        Log.d(extension, source + " - " + message);
    }
}

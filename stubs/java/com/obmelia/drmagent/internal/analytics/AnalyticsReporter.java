// Stand-in for the DRM agent library's AnalyticsReporter, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.analytics;

import android.content.Context;
import android.util.Log;

import com.lannebex.drmagent.DRMScheme;
import com.lannebex.drmagent.SecureDeviceResult;

import java.util.List;
import java.util.Map;

/** The agent's usage analytics; it reaches no analytics service, and logs what it would report. */
public final class AnalyticsReporter {
    private static final String TAG = "AnalyticsReporter";

    public static void report(Context context, AnalyticsEvent event) {
        reportEvent(context, event);
    }

    public static void reportEvent(Context context, AnalyticsEvent event) {
        Log.v(TAG, String.valueOf(event));
    }

    public static void report(Context context, SecureDeviceResult result, DRMScheme scheme, Map<String, String> parameters) {
        Log.v(TAG, "secure device check for " + scheme);
    }

    public static void report(Context context, Object result, List<String> parameters) {
        Log.v(TAG, String.valueOf(result));
    }

    public static void reportInitialization(Context context, SecureDeviceResult result, List<DRMScheme> schemes, Map<String, String> parameters) {
        Log.v(TAG, "initialized " + schemes);
    }

    public static void reportSecureDeviceResult(Context context, SecureDeviceResult result, List<DRMScheme> schemes) {
        Log.v(TAG, "secure device check for " + schemes);
    }
}

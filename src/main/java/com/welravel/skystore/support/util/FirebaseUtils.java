/*
 * Forwards crash-report keys to Firebase Crashlytics only after initialization has switched a
 * shared static flag on.
 */
package com.welravel.skystore.support.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseUtils {

    private static boolean isFirebaseEnabled;

    public static void initializeFirebase(Context context) {
        isFirebaseEnabled = true;
    }

    public static void addOrUpdateCrashKey(String key, String value) {
        // Before initializeFirebase runs, keys are dropped silently.
        if (isFirebaseEnabled) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }
}

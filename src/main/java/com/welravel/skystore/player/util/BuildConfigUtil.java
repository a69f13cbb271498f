/*
 * Treats the build as debug when the app's package name contains "debug", matching
 * case-sensitively.
 */
package com.welravel.skystore.player.util;

import android.content.Context;

public class BuildConfigUtil {
    public static boolean isDebugMode(Context context) {
        return context.getPackageName().contains("debug");
    }
}

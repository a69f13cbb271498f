/*
 * Returns the platform display service, typed as Object, or null where the platform is too old to
 * have one.
 */
package com.welravel.skystore.core.module.model;

import android.content.Context;
import android.os.Build;

import com.welravel.skystore.core.module.MainAppModule;

public class DisplayManagerModule {

    public static Object displayManager() {
        // Below JELLY_BEAN_MR1 (API 17) this returns null, so callers must null-check before
        // casting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return MainAppModule.mainAppContext().getSystemService(Context.DISPLAY_SERVICE);
        } else {
            return null;
        }
    }
}

package com.welravel.skystore.core.util;

import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;

/**
 * Remembers in the preferences whether the app has crashed, so the rate-app prompt is not shown
 * after a crash.
 */
public class AppCrashController {

    private static final String APP_CRASH_STATE = "appCrashState";

    public void saveAppCrashState(boolean crashed) {
        SkyPreferencesModule.skyPreferences().addOrUpdateBoolean(APP_CRASH_STATE, crashed);
        // The process usually ends right after a crash, so write at once.
        SkyPreferencesModule.skyPreferences().commit();
    }

    public boolean getAppCrashState() {
        return SkyPreferencesModule.skyPreferences().getBoolean(APP_CRASH_STATE, false);
    }
}

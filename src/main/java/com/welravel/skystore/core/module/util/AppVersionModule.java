/*
 * Lazily creates one app version object from the main application context, then returns that same
 * instance on every later call.
 */
package com.welravel.skystore.core.module.util;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.AndroidAppVersion;
import com.welravel.skystore.core.util.AppVersion;

/**
 * Provides {@link com.welravel.skystore.core.util.AndroidAppVersion}.
 */
public class AppVersionModule {

    private static AndroidAppVersion androidAppVersion;

    /**
     * Synchronized so that concurrent first calls cannot both see null and build two instances.
     */
    public synchronized static AppVersion appVersion() {
        if (androidAppVersion == null) {
            androidAppVersion = new AndroidAppVersion(MainAppModule.mainAppContext());
        }
        return androidAppVersion;
    }
}

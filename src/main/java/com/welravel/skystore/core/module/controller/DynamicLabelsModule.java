/*
 * Keeps one dynamic labels checker for the app, created on first use from the preferences store
 * and the URL provider.
 */
package com.welravel.skystore.core.module.controller;

import com.welravel.skystore.core.model.checker.AndroidDynamicLabelsChecker;
import com.welravel.skystore.core.model.checker.DynamicLabelsChecker;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;

public class DynamicLabelsModule {
    private static DynamicLabelsChecker dynamicLabelsChecker;

    /**
     * Synchronized so concurrent first callers cannot create two checkers; the Android
     * implementation is returned through the DynamicLabelsChecker type.
     */
    public synchronized static DynamicLabelsChecker dynamicLabelsChecker() {
        if (dynamicLabelsChecker == null) {
            dynamicLabelsChecker = new AndroidDynamicLabelsChecker(SkyPreferencesModule.skyPreferences(), SkyUrlProviderModule.skyUrlProvider());
        }
        return dynamicLabelsChecker;
    }
}

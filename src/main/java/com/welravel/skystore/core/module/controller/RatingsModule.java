/*
 * Keeps one ratings checker for the app, built on first use from the app context, preferences,
 * request queue and URL provider.
 */
package com.welravel.skystore.core.module.controller;

import com.welravel.skystore.core.model.checker.RatingsChecker;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;

public class RatingsModule {
    private static RatingsChecker ratingsChecker;

    /**
     * Creation is synchronized, so every caller, including concurrent first callers, receives the
     * same checker.
     */
    public synchronized static RatingsChecker ratingChecker() {
        if (ratingsChecker == null) {
            ratingsChecker = new RatingsChecker(MainAppModule.mainAppContext(), SkyPreferencesModule.skyPreferences(), RequestQueueModule.requestQueue(), SkyUrlProviderModule.skyUrlProvider());
        }
        return ratingsChecker;
    }
}

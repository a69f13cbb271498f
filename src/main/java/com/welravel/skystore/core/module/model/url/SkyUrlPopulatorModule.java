/*
 * Returns a new URL populator backed by the preferences module's preferences. Nothing is cached,
 * so every call constructs a separate populator over those preferences.
 */
package com.welravel.skystore.core.module.model.url;

import com.welravel.skystore.core.model.url.SkyPreferencesUrlPopulator;
import com.welravel.skystore.core.model.url.SkyUrlPopulator;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;

/**
 * Provides {@link com.welravel.skystore.core.model.url.SkyPreferencesUrlPopulator}.
 */
public class SkyUrlPopulatorModule {

    public static SkyUrlPopulator skyUrlPopulator() {
        return new SkyPreferencesUrlPopulator(SkyPreferencesModule.skyPreferences());
    }
}

/*
 * Hands out a URL provider built on the preferences module's preferences. Every call creates a new
 * provider instance rather than reusing an earlier one.
 */
package com.welravel.skystore.core.module.model.url;

import com.welravel.skystore.core.model.url.SkyResourcesUrlProvider;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;

/**
 * Provides {@link com.welravel.skystore.core.model.url.SkyResourcesUrlProvider}.
 */
public class SkyUrlProviderModule {

    public static SkyUrlProvider skyUrlProvider() {
        return new SkyResourcesUrlProvider(SkyPreferencesModule.skyPreferences());
    }
}

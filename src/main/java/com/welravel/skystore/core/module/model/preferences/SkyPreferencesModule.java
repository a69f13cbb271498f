/*
 * Builds a preferences wrapper over Android's default shared preferences for the application
 * context, and creates a new wrapper on every call.
 */
package com.welravel.skystore.core.module.model.preferences;

import android.preference.PreferenceManager;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.support.preferences.SkyDefaultSharedPreferences;
import com.welravel.skystore.support.preferences.SkyPreferences;

public class SkyPreferencesModule {

    public static SkyPreferences skyPreferences() {
        return new SkyDefaultSharedPreferences(PreferenceManager.getDefaultSharedPreferences(MainAppModule.mainAppContext()));
    }
}

/*
 * Keeps one parental PIN checker per loaded class and returns that same instance on every call.
 */
package com.welravel.skystore.core.module.model.checker;

import com.welravel.skystore.core.model.checker.ParentalPinChecker;
import com.welravel.skystore.core.model.checker.SkyParentalPinChecker;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;

public class ParentalPinCheckerModule {
    /**
     * Preferences and resources are fetched once, when this class is first initialised, not on
     * each call to parentalPinChecker().
     */
    private static final ParentalPinChecker parentalPinChecker = new SkyParentalPinChecker(SkyPreferencesModule.skyPreferences(), MainAppModule.resources());

    public static ParentalPinChecker parentalPinChecker() {
        return parentalPinChecker;
    }
}

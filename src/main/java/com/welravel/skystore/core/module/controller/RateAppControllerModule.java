/*
 * Creates a new rate-app controller on every call from the preferences store, the app resources
 * and the Android connectivity checker, passing null as its last constructor argument.
 */
package com.welravel.skystore.core.module.controller;

import com.welravel.skystore.core.controller.RateAppController;
import com.welravel.skystore.core.controller.SkyRateAppController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;

public class RateAppControllerModule {
    public static RateAppController skyRateAppController() {
        return new SkyRateAppController(SkyPreferencesModule.skyPreferences(), MainAppModule.resources(), ConnectivityCheckerModule.androidConnectivityChecker(), null);
    }
}

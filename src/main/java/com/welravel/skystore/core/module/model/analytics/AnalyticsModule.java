/*
 * Static access point for analytics services: one shared playback-reporting manager, fresh report
 * contexts, loggers and Firebase senders per call, plus loading of the active environment's
 * analytics configuration.
 */
package com.welravel.skystore.core.module.model.analytics;

import static com.welravel.skystore.core.module.MainAppModule.mainApp;
import static com.welravel.skystore.core.module.MainAppModule.resources;
import static com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule.skyPreferences;
import static com.welravel.skystore.core.module.util.time.TimeFormatterModule.timeFormatter;

import com.adobe.mobile.Config;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.analytics.FirebaseAnalytics;
import com.welravel.skystore.core.model.analytics.FirebaseAnalyticsLive;
import com.welravel.skystore.core.model.analytics.FirebaseAnalyticsNOOP;
import com.welravel.skystore.core.model.analytics.OmnitureAnalyticsContext;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;

public class AnalyticsModule {

    /**
     * Built when the class is first initialised, so the first call to any member here starts the
     * manager's background client setup (if enabled) and every caller shares this one instance.
     */
    private static final ConvivaManager managerInstance = new ConvivaManager(mainApp(), EnvironmentHelper.isDebug());

    public static ConvivaManager conviva() {
        return managerInstance;
    }

    public static void setAnalyticsConfig() {
        Environment activeEnvironment = EnvironmentHelper.getActiveEnvironment(mainApp());
        // A zero id means no raw resource matched the environment's JSON name, so setup throws
        // rather than opening resource 0.
        int id = resources().getRawResourceByName(activeEnvironment.getAnalyticsJSON());
        if (id != 0) {
            Config.overrideConfigStream(mainApp().getResources().openRawResource(id));
        } else {
            throw new IllegalArgumentException("Analytics json not found");
        }
    }

    public static AnalyticsContext analytics() {
        return new OmnitureAnalyticsContext(skyPreferences(), timeFormatter());
    }

    public static AnalyticsLogger analyticsLogger() {
        return new AnalyticsLogger();
    }

    public static FirebaseAnalytics firebaseAnalytics() {
        // Debug builds get the NOOP implementation; all other builds get the live one bound to the
        // application.
        return EnvironmentHelper.isDebug() ? new FirebaseAnalyticsNOOP()
                                           : new FirebaseAnalyticsLive(mainApp());
    }

}

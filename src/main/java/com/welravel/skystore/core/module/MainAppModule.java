/*
 * Keeps the application object in a static field and hands it out as a Context, as a MainApp or as
 * its resources.
 */
package com.welravel.skystore.core.module;

import android.content.Context;

import com.welravel.skystore.core.MainApp;
import com.welravel.skystore.core.util.SkyResources;

public class MainAppModule {
    private static MainApp mainApp;

    public static Context mainAppContext() {
        return mainApp;
    }

    public static MainApp mainApp() {
        return mainApp;
    }

    /**
     * Throws NullPointerException if setMainApp has not run yet.
     */
    public static SkyResources resources() {
        return mainApp.getResources();
    }

    public static void setMainApp(MainApp mainApp) {
        MainAppModule.mainApp = mainApp;
    }
}

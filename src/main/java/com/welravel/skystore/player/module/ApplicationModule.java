/*
 * Holds the Application in a static field so the other modules can reach it and its resources;
 * setApplication must run before any of them is used.
 */
package com.welravel.skystore.player.module;

import android.app.Application;
import android.content.res.Resources;

public class ApplicationModule {
    private static Application application;

    public static void setApplication(Application application) {
        ApplicationModule.application = application;
    }

    public static Application application() {
        return application;
    }

    public static Resources resources() {
        return application().getResources();
    }
}

package com.welravel.skystore.core.module.util;

import com.welravel.skystore.core.util.AppCrashController;

/**
 * Provides {@link AppCrashController}
 */
public class AppCrashControllerModule {

    /**
     * Returns a new instance of {@link AppCrashController}.
     */
    public static AppCrashController appCrashController() {
        // Nothing is cached, so each caller gets its own controller.
        return new AppCrashController();
    }
}

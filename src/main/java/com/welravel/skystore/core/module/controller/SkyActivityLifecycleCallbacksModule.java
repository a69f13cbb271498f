/*
 * Exposes a static source of activity lifecycle callbacks, which returns null here.
 */
package com.welravel.skystore.core.module.controller;

import android.app.Application;

public class SkyActivityLifecycleCallbacksModule {
    public static Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return null;
    }
}

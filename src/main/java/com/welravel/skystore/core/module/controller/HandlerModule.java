/*
 * Creates a new Handler on the app's main looper on each call, so posted work runs on the main
 * thread.
 */
package com.welravel.skystore.core.module.controller;

import android.os.Handler;

import com.welravel.skystore.core.module.MainAppModule;

public class HandlerModule {
    public static Handler mainThreadHandler() {
        return new Handler(MainAppModule.mainAppContext().getMainLooper());
    }
}

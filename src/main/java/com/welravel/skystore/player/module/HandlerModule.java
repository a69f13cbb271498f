/*
 * Returns a new Handler bound to the Application's main-thread looper on each call.
 */
package com.welravel.skystore.player.module;

import android.os.Handler;

public class HandlerModule {
    public static Handler mainThreadHandler() {
        return new Handler(ApplicationModule.application().getMainLooper());
    }
}

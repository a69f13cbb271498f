/*
 * Returns the AndroidX MediaRouter for the application context; MediaRouter.getInstance must be
 * called on the main thread.
 */
package com.welravel.skystore.core.module.model;

import androidx.mediarouter.media.MediaRouter;

import com.welravel.skystore.core.module.MainAppModule;

public class MediaRouterModule {

    public static MediaRouter mediaRouter() {
        return MediaRouter.getInstance(MainAppModule.mainAppContext());
    }
}

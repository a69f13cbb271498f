/*
 * Provides a compat notification manager for the app context. It also builds a download notifier
 * from that context, the cached image URL generator and the single time formatter.
 */
package com.welravel.skystore.core.module.view;

import androidx.core.app.NotificationManagerCompat;

import com.welravel.skystore.core.controller.DownloadNotifier;
import com.welravel.skystore.core.controller.SkyDownloadNotifier;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;

/**
 * Provides NotificationManager and DownloadNotifier
 */
public class NotificationModule {

    public static NotificationManagerCompat notificationManager() {
        // A compat wrapper is obtained on each call; this class keeps no reference to it.
        return NotificationManagerCompat.from(MainAppModule.mainAppContext());
    }

    public static DownloadNotifier notificationHandler() {
        return new SkyDownloadNotifier(MainAppModule.mainAppContext(), ImageUrlGeneratorModule.imageUrlGenerator(), TimeFormatterModule.timeFormatter());
    }
}

/*
 * Hands out a new SettingsAnalytics on each call; nothing is cached.
 */
package com.welravel.skystore.presentation.settings;

public class SettingsAnalyticsModule {

    public static SettingsAnalytics settingsAnalytics() {
        return new SettingsAnalytics();
    }

}

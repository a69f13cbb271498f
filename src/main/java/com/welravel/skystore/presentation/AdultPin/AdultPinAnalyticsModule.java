/*
 * Factory that hands out a new AdultPinAnalytics on every call.
 */
package com.welravel.skystore.presentation.AdultPin;

public class AdultPinAnalyticsModule {

    public static AdultPinAnalytics adultPinAnalytics() {
        return new AdultPinAnalytics();
    }
}

/*
 * Returns a new AnalyticsLogger on every call; nothing is cached here.
 */
package com.welravel.skystore.core.module.model.analytics;

public class AnalyticsLoggerModule {

    public static AnalyticsLogger analyticsLogger() {
        return new AnalyticsLogger();
    }
}

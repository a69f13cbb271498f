/*
 * Builds a new FilteringAnalytics on each call, with no caching.
 */
package com.welravel.skystore.presentation.filteringpage;

public class FilteringAnalyticsModule {

    public static FilteringAnalytics filteringAnalytics() {
        return new FilteringAnalytics();
    }

}

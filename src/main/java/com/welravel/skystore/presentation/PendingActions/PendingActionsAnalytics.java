/*
 * Sends one page-state analytics event per call, used by the MPP screen on each finished page. A
 * new context from AnalyticsModule carries the page name as SECTION_0 and the page URL, and
 * trackState sends it.
 */
package com.welravel.skystore.presentation.PendingActions;

import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;

public class PendingActionsAnalytics {

    private final AnalyticsContext analyticsContext;

    public PendingActionsAnalytics() {
        analyticsContext = AnalyticsModule.analytics();
    }

    public void analyticsSuccessMppCall(String pageName, String url) {
        this.analyticsContext
                .newContext()
                .put(AnalyticDataKey.SECTION_0, pageName)
                .put(AnalyticDataKey.URL, url)
                .trackState();
    }
}

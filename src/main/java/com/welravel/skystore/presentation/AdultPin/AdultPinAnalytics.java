/*
 * Reports an analytics state for the adult PIN validation prompt, tagged with playback section
 * names and the prompt's localized message.
 */
package com.welravel.skystore.presentation.AdultPin;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.presentation.common.controller.PageController;

public class AdultPinAnalytics {

    /**
     * Obtained from AnalyticsModule once, when each instance is created.
     */
    private final AnalyticsContext analyticsContext = AnalyticsModule.analytics();

    public void adultPinValidateAnalytics(PageController<AdultPinPage> pageController) {
        // Each call builds its data on newContext() and sends it with trackState() only after
        // every key is put.
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_0, "playback")
                .put(AnalyticDataKey.SECTION_1, "adult_pin_validate")
                .put(AnalyticDataKey.ALERT_MESSAGE, pageController.getString(R.string.enterParentalPin)).trackState();
    }
}

package com.welravel.skystore.presentation.TransactPin;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.common.controller.PageController;

/**
 * Sends a state-tracking analytics event for PIN validation. The AnalyticsContext is taken from
 * AnalyticsModule when the instance is created, and each call opens a new context on it. The event
 * holds two fixed section values, a title type derived from the asset and catalog section, the
 * given message and a localized string, and is then tracked.
 */
public class TransactPinAnalytics {

    private final AnalyticsContext analyticsContext = AnalyticsModule.analytics();

    public void transactPinValidateAnalytics(final PageController pageController, final AssetType assetType, final CatalogSectionType catalogSectionType, String alertMessage){
        // Both sections are constant, so every event from here falls under the same transact and
        // pin_validate path; only the title type and the two text values change per call.
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_0, "transact")
                .put(AnalyticDataKey.SECTION_1, "pin_validate")
                .addTitleType(assetType, catalogSectionType)
                .put(AnalyticDataKey.TITLE, alertMessage)
                .put(AnalyticDataKey.ALERT_MESSAGE, pageController.getString(R.string.transactTitlePin))
                .trackState();
    }
}

/*
 * Builds the account, search-results and box-set season indicators. Each call creates a new
 * object, so callers never share an indicator instance.
 */
package com.welravel.skystore.core.module.view.indicator;

import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.RatingsModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.view.indicator.PinManagementIndicator;
import com.welravel.skystore.core.view.indicator.PinManagementViewIndicator;
import com.welravel.skystore.core.view.indicator.search.SearchResultsIndicator;
import com.welravel.skystore.core.view.indicator.search.SearchResultsViewIndicator;
import com.welravel.skystore.presentation.pdp.indicators.PDPBoxSetSeasonViewIndicator;
import com.welravel.skystore.presentation.pdp.listeners.PDPBoxSetSeasonsIndicator;

public class IndicatorModule {

    /**
     * The PIN management indicator gets its account manager, downloads repository and rating
     * checker from their own modules at the moment of the call. It is returned as a
     * PinManagementIndicator, not under a method name that matches that type.
     */
    public static PinManagementIndicator myAccountIndicator() {
        return new PinManagementViewIndicator(AccountManagerModule.skyAccountManager(), DownloadsRepositoryModule.downloadsRepository(), RatingsModule.ratingChecker());
    }

    public static SearchResultsIndicator searchResultsIndicator() {
        return new SearchResultsViewIndicator();
    }

    /**
     * The declared return type is a listener interface from the presentation package, implemented
     * here by the view indicator.
     */
    public static PDPBoxSetSeasonsIndicator boxSetSeasonListIndicator() {
        return new PDPBoxSetSeasonViewIndicator();
    }

}

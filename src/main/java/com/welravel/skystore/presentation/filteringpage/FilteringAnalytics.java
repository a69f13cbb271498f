/*
 * Sends the filtering screen's analytics actions: clear all, apply, show more and show less. Each
 * call starts a new context from the shared analytics instance, fills in its keys and tracks it.
 * Clear and apply track without a link, while the show calls track with a link name.
 */
package com.welravel.skystore.presentation.filteringpage;

import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;

public class FilteringAnalytics {

    private static final String PARAM_CLICK = "click";

    /**
     * Taken once when the object is created. FilteringAnalyticsModule builds a new instance on
     * every call.
     */
    private final AnalyticsContext analyticsContext = AnalyticsModule.analytics();

    /**
     * This AnalyticsAction is being tracked when the user clears all filters in
     * the filtering screen.
     */
    public void fireAnalyticsFilterClearAll(ContentType contentType) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_1, getSection0(contentType))
                .put(AnalyticDataKey.SECTION_2, "filter added")
                .put(AnalyticDataKey.ACTION, "clearAll")
                .put(AnalyticDataKey.CONTENT_TYPE, "text")
                .trackActionWithoutLink();
    }

    /**
     * This AnalyticsAction is being tracked when the selected filters are applied
     * in the filtering screen.
     */
    public void fireAnalyticsFilterApply(ContentType contentType, String selectedFiltersString) {
        // selectedFiltersString comes from FilteringPageController as key:label pairs joined by
        // "|", for example "genre:Drama|year:2010".
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_1, getSection0(contentType))
                .put(AnalyticDataKey.SECTION_2, "filter added")
                .put(AnalyticDataKey.ACTION, "applyFilter")
                .put(AnalyticDataKey.FILTER_SELECT, selectedFiltersString)
                .put(AnalyticDataKey.CONTENT_TYPE, "text")
                .trackActionWithoutLink();
    }

    /**
     * section2 is passed through as the second section, unlike the fixed "filter added" used by
     * clear and apply.
     */
    public void fireAnalyticsFiltersShowMore(String section2, ContentType type) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_1, getSection0(type))
                .put(AnalyticDataKey.SECTION_2, section2)
                .put(AnalyticDataKey.LINK_NAME, "show more")
                .put(AnalyticDataKey.ACTION, "showMore")
                .put(AnalyticDataKey.CONTENT_TYPE, "click")
                .trackAction();
    }

    public void fireAnalyticsFiltersShowLess(String section2, ContentType type) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_1, getSection0(type))
                .put(AnalyticDataKey.SECTION_2, section2)
                .put(AnalyticDataKey.LINK_NAME, "show less")
                .put(AnalyticDataKey.ACTION, "showLess")
                .put(AnalyticDataKey.CONTENT_TYPE, "click")
                .trackAction();
    }

    /**
     * Returns "Movies" when the nav id equals ContentType.FilterProgramme, "Tv" for any other id,
     * and null when no type is given.
     */
    private String getSection0(ContentType contentType) {
        return contentType != null ? (ContentType.FilterProgramme.equals(contentType.getNavId()) ? "Movies" : "Tv") : null;
    }
}

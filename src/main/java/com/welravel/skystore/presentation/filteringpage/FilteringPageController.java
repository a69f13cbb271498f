/*
 * Controls the filtering page. It reads the template, content type and button position from the
 * intent, shows the filtering screen, and turns the screen's actions into results or requests.
 * Apply returns the template with RESULT_OK, and close finishes with no result. Update and clear
 * send filter requests one at a time, and later ones wait in a FIFO queue. Each response, success
 * or error, goes to the current screen, which must be a FilteringScreen, and then the next queued
 * request is sent.
 */
package com.welravel.skystore.presentation.filteringpage;

import android.content.Context;
import android.content.Intent;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.dispatcher.listener.TemplateRequestListener;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.models.Option;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * This is a PageController that handles changes related to video filtering.
 * It should be started for result containing following extras:
 * - <code>template</code>: Template
 * - <code>contentType</code>: ContentType
 * - <code>filterButtonPosition</code>: float
 */
public class FilteringPageController extends PageController<FilteringPage> implements TemplateRequestListener {

    private static final String TAG = FilteringPageController.class.getSimpleName();

    /**
     * Pending filter requests, kept in the order they arrived.
     */
    private ArrayDeque<FiltersQueueContent> filtersRequestQueue = new ArrayDeque<>();

    /**
     * True while a filter request has been sent and its response has not arrived yet.
     */
    private boolean filtersRequestInFlight = false;

    /**
     * Filter requests are sent through this instance, which is taken from
     * NavigationController.getInstance() when the controller is created.
     */
    private NavigationController navigationController = NavigationController.getInstance();

    protected FilteringPageController(NavigationController navigationController, FilteringPage page, ServicesProxy proxy) {
        super(navigationController, page, proxy);
    }

    /**
     * These extra keys must match the ones read in onDisplayInitialScreen.
     */
    public static Intent getNavigationIntent(Context context, Template template, ContentType contentType, float filterButtonPosition) {
        Intent intent = new Intent(context, FilteringPageController.class);
        intent.putExtra("template", template);
        intent.putExtra("contentType", contentType);
        intent.putExtra("filterButtonPosition", filterButtonPosition);
        return intent;
    }

    public FilteringPageController() {
        this(NavigationController.getInstance(), Module.filteringPage(), com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    @Override
    protected void onDisplayInitialScreen() {
        Template template = getIntent().getParcelableExtra("template");
        ContentType contentType = getIntent().getParcelableExtra("contentType");
        // Defaults to 0 when the extra is missing.
        float filterButtonPosition = getIntent().getFloatExtra("filterButtonPosition", 0f);

        getPage().displayFilteringScreen(getPageController(), template, contentType, filterButtonPosition);
    }

    @Override
    protected void onSetupCTADispatcher() {
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {

            @Override
            public void onClosePage() {
                finish();
            }

            @Override
            public void fireApplyFilters(Template template, ContentType contentType) {
                // Analytics fires only when at least one filter is selected, so getFiltersString
                // never returns null here. The result is sent either way.
                if (template.getSelectedFilters().size() > 0) {
                    FilteringAnalyticsModule.filteringAnalytics().fireAnalyticsFilterApply(contentType, getFiltersString(template));
                }
                Intent intent = new Intent();
                intent.putExtra("template", template);
                intent.putExtra("contentType", contentType);
                // The caller gets the template and content type back under the same keys used to
                // start this page.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void fireUpdateFilters(Template template, ArrayList<Option> selectedFilters, ContentType contentType) {
                // With no request in flight the request is sent at once. Otherwise it waits behind the
                // queued ones.
                if (!filtersRequestInFlight) {
                    filtersRequestInFlight = true;
                    navigationController.getBrowseMenuRequestDispatcher().requestNewFilters(template, selectedFilters, FilteringPageController.this);
                } else {
                    // Only the template and the filters are queued, because the request does not
                    // use the content type.
                    filtersRequestQueue.add(new FiltersQueueContent(template, selectedFilters));
                }
            }

            @Override
            public void fireClearFilters(Template template, ContentType contentType) {
                FilteringAnalyticsModule.filteringAnalytics().fireAnalyticsFilterClearAll(contentType);
                // Clearing is an update with an empty filter list, so it waits behind any pending
                // request like any other update.
                fireUpdateFilters(template, new ArrayList<Option>(), contentType);
            }
        }));
    }

    /**
     * Filters (genre, Drama) and (year, 2010) give "genre:Drama|year:2010". A null template or no
     * filters gives null.
     */
    private String getFiltersString(Template template) {
        String selectedFiltersString = null;
        if (template != null) {
            for (int i = 0; i < template.getSelectedFilters().size(); i++) {
                if (i == 0) {
                    selectedFiltersString = template.getSelectedFilters().get(i).getKey() + ":" + template.getSelectedFilters().get(i).getLabel();
                } else {
                    selectedFiltersString += "|" + template.getSelectedFilters().get(i).getKey() + ":" + template.getSelectedFilters().get(i).getLabel();

                }
            }
        }
        return selectedFiltersString;
    }

    @Override
    public void onTemplateUpdated(Template template) {
        ((FilteringScreen) getPage().getCurrentScreen()).onFireUpdateSuccess(template);

        // Sends the next queued request, or clears the in-flight flag when the queue is empty so
        // the next update goes out at once.
        requestTemplateFromQueue();
    }

    @Override
    public void onTemplateUpdatedError() {
        ((FilteringScreen) getPage().getCurrentScreen()).onFireUpdateError();
        // Errors also advance the queue. Otherwise the flag would stay set and later updates would
        // only pile up.
        requestTemplateFromQueue();
    }

    /**
     * The flag stays true while a queued request is sent, so at most one request is outstanding.
     */
    private void requestTemplateFromQueue() {
        if (!filtersRequestQueue.isEmpty()) {
            Log.i(TAG, "Requesting filters from the queue");
            FiltersQueueContent filtersQueueContent = filtersRequestQueue.poll();
            navigationController.getBrowseMenuRequestDispatcher().requestNewFilters(filtersQueueContent.template, filtersQueueContent.selectedFilters, this);
        } else {
            filtersRequestInFlight = false;
        }
    }

    /**
     * Holds one deferred update: the template and the selected filters given to fireUpdateFilters.
     */
    class FiltersQueueContent {

        Template template;
        ArrayList<Option> selectedFilters;

        FiltersQueueContent(Template template, ArrayList<Option> selectedFilters) {
            this.template = template;
            this.selectedFilters = selectedFilters;
        }
    }


}

/*
 * Keeps one search menu controller, built with no dependencies on first request and returned to
 * every caller as the SearchMenuController type; synchronized creation prevents a second instance.
 */
package com.welravel.skystore.core.module.controller;

import com.welravel.skystore.core.controller.SearchActivityMenuController;
import com.welravel.skystore.core.controller.SearchMenuController;

public class SearchControllerModule {
    private static SearchActivityMenuController searchActivityMenuController;

    public synchronized static SearchMenuController searchController() {
        if (searchActivityMenuController == null) {
            searchActivityMenuController = new SearchActivityMenuController();
        }
        return searchActivityMenuController;
    }
}

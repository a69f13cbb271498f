/*
 * Hands out one shared browse content controller, built on first request from the browse pager
 * adapter factory and the submenu indicator factory.
 */
package com.welravel.skystore.core.module.controller;

import com.welravel.skystore.core.controller.BrowseActivityContentController;
import com.welravel.skystore.core.controller.BrowseContentController;
import com.welravel.skystore.core.module.view.adapter.pager.PagerAdapterFactoryModule;
import com.welravel.skystore.core.module.view.indicator.SubmenuIndicatorModule;

public class BrowseContentControllerModule {
    private static BrowseActivityContentController browseActivityContentController;

    /**
     * Synchronized so that concurrent first callers share one instance; the activity controller is
     * returned as the BrowseContentController type.
     */
    public synchronized static BrowseContentController browseContentController() {
        if (browseActivityContentController == null) {
            browseActivityContentController = new BrowseActivityContentController(PagerAdapterFactoryModule.browsePagerAdapterFactory(), SubmenuIndicatorModule.subMenuIndicatorFactory());
        }
        return browseActivityContentController;
    }
}

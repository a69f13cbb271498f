/*
 * Catalog page that switches to a home screen built for a banner list and supplies NO_OP as its
 * empty CTA dispatcher, whose fire methods do nothing.
 */
package com.welravel.skystore.presentation.browse;

import com.welravel.skystore.models.platform.content.BannerListContent;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;

public class CatalogPage extends Page<CTAHandler.Dispatcher> {

    public void displayHomeScreen(PageController pageController, BannerListContent heroBanner) {
        changeCurrentScreen(pageController, Module.catalogHomeScreen(heroBanner));
    }

    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}

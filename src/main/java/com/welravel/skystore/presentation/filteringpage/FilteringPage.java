/*
 * Page hosting the filtering screen. It builds the screen through Module from the template,
 * content type and filter button position, and supplies the no-op dispatcher as its empty
 * dispatcher.
 */
package com.welravel.skystore.presentation.filteringpage;

import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;

/**
 * A page that contains all screens related to video filtering
 */
public class FilteringPage extends Page<CTAHandler.Dispatcher> {

    /**
     * filterButtonPosition is passed on unchanged, and its meaning is left to the screen.
     */
    public void displayFilteringScreen(PageController pageController, Template template, ContentType contentType, float filterButtonPosition) {
        changeCurrentScreen(pageController, Module.filteringOptionsScreen(template, contentType, filterButtonPosition));
    }

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}

/*
 * Base for the adult PIN screens: showing a screen sets the page content to the layout ID that
 * each subclass returns.
 */
package com.welravel.skystore.presentation.AdultPin;

import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

abstract class AdultPinScreenBase extends ScreenController<CTAHandler.Dispatcher> {

    protected abstract int getScreenLayoutId();

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(getScreenLayoutId());
    }
}

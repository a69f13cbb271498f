/*
 * Shared base for the PIN screens: showing a screen sets the page's content view to the layout id
 * that each subclass returns.
 */
package com.welravel.skystore.presentation.TransactPin;

import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

@SuppressWarnings("WeakerAccess")
abstract class TransactPinScreenBase extends ScreenController<CTAHandler.Dispatcher> {

    public TransactPinScreenBase() {
    }

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(getScreenLayoutId());
    }

    /**
     * Read on every onShow, before a subclass looks up its views.
     */
    protected abstract int getScreenLayoutId();

}

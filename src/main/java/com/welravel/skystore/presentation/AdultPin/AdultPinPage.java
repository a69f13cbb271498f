/*
 * A page that switches its current screen either to the adult PIN validation screen or to the PIN
 * setup screen, each built by Module, and that uses the no-op dispatcher as its empty CTA
 * dispatcher.
 */
package com.welravel.skystore.presentation.AdultPin;

import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.module.model.checker.ParentalPinCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

class AdultPinPage extends Page<CTAHandler.Dispatcher> {
    /**
     * The validation screen is also given the shared preferences and the parental PIN checker;
     * both arguments pass Preconditions.checkNotNull before any screen is built.
     */
    public void displayAdultPinValidateScreen(PageController<AdultPinPage> pageController, String rating) {
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(rating);
        changeCurrentScreen(pageController,
                Module.adultPinValidateScreen(SkyPreferencesModule.skyPreferences(),
                        ParentalPinCheckerModule.parentalPinChecker(), rating));
    }

    /**
     * Only pageController is checked here; parentalPinStateVO is passed to Module without a null
     * check.
     */
    public void displayAdultPinSetScreen(PageController<AdultPinPage> pageController, ParentalPinStateVO parentalPinStateVO) {
        Preconditions.checkNotNull(pageController);
        changeCurrentScreen(pageController,
                Module.adultPinSetScreen(parentalPinStateVO));
    }

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}

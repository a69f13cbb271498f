/*
 * Page that shows the developer info screen and falls back to a do-nothing CTA dispatcher.
 */
package com.welravel.skystore.core.phenix.devtools;

import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;

public class DevToolsPage extends Page<CTAHandler.Dispatcher> {

    public void displayInfo(final PageController pageController,
                            final UserSessionDto userProfile) {
        // Called with a null profile before session data arrives and again once it loads.
        changeCurrentScreen(pageController, Module.devInfoScreen(userProfile));
    }

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}

/*
 * Chooses the first screen after startup: a signed-out account goes to the landing page and a
 * signed-in one goes to browse, both through the injected view.
 */
package com.welravel.skystore.app.controller.presenter;

import com.welravel.skystore.app.controller.view.StartupView;
import com.welravel.skystore.core.controller.account.SkyAccountManager;

public class StartupPresenter {
    StartupView view;
    SkyAccountManager skyAccountManager;

    public StartupPresenter(StartupView view, SkyAccountManager skyAccountManager){
        this.view = view;
        this.skyAccountManager = skyAccountManager;
    }

    public void navigateToNextPage() {
        if(!skyAccountManager.isSignedIn())
            view.navigateToLandingPage();
        else
            view.navigateToBrowse();
    }
}

/*
 * Page that switches its current screen between the loading spinner and the franchise details,
 * using screens built by Module.
 */
package com.welravel.skystore.presentation.franchise;

import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;

class FranchisePage extends Page<CTAHandler.Dispatcher> {
    public void displayFranchiseScreen(
            PageController controller, AssetDetailModel assetDetails) {
        // A new screen is built for each call, from the given asset details.
        FranchiseScreen screen = Module.franchiseScreen(assetDetails);
        changeCurrentScreen(controller, screen);
    }

    public void displaySpinnerScreen(PageController controller) {
        SpinnerScreen screen = Module.spinnerScreen();
        changeCurrentScreen(controller, screen);
    }

    /**
     * Until the controller installs a real dispatcher, screens receive one that ignores every
     * event.
     */
    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}

/*
 * Page hosting the contract selection screen. It checks its inputs, builds the screen through
 * Module and switches to it, and supplies the no-op dispatcher as its empty dispatcher.
 */
package com.welravel.skystore.presentation.contract;

import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

/**
 * A page that contains all screens related to contract selection
 */
class ContractSelectionPage extends Page<CTAHandler.Dispatcher> {

    /**
     * Both arguments must be non-null.
     */
    void displayContractSelectionScreen(PageController pageController, PaymentOptionsContent paymentOptions) {
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(paymentOptions);
        changeCurrentScreen(pageController, Module.contractSelectionScreen(paymentOptions));
    }

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}

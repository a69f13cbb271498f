/*
 * Factory for the contract selection page and screen, returning a new instance on each call.
 */
package com.welravel.skystore.presentation.contract;

import com.welravel.skystore.models.user.payment.PaymentOptionsContent;

/**
 * Module providing contract selection pages and screens
 */
class Module {

    static ContractSelectionPage contractSelectionPage() {
        return new ContractSelectionPage();
    }

    /**
     * The screen constructor rejects null options.
     */
    static ContractSelectionScreen contractSelectionScreen(PaymentOptionsContent paymentOptions) {
        return new ContractSelectionScreen(paymentOptions);
    }

}

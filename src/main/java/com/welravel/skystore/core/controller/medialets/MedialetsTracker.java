/*
 * Defines the callbacks fired on app launch, purchase and rental, each given the current Activity.
 * NO_OP implements all three callbacks as empty bodies.
 */
package com.welravel.skystore.core.controller.medialets;

import android.app.Activity;

public interface MedialetsTracker {
    /**
     * Shared do-nothing instance for callers that must hold a tracker but should not report
     * anything.
     */
    MedialetsTracker NO_OP = new MedialetsTracker() {
        @Override
        public void onAppLaunch(Activity activity) { }

        @Override
        public void onPurchased(Activity activity, String transactionCurrencySymbol, String transactionAmount, String skyPurchaseId) { }

        @Override
        public void onRented(Activity activity, String transactionCurrencySymbol, String transactionAmount, String rentId) { }
    };

    void onAppLaunch(Activity context);

    void onPurchased(Activity context, String transactionCurrencySymbol, String transactionAmount, String skyPurchaseId);

    void onRented(Activity context, String transactionCurrencySymbol, String transactionAmount, String rentId);
}

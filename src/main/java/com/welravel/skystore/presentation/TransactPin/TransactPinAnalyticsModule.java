/*
 * Returns a new TransactPinAnalytics on every call; no instance is shared.
 */
package com.welravel.skystore.presentation.TransactPin;

public class TransactPinAnalyticsModule {

    public static TransactPinAnalytics transactPinAnalytics(){
        return new TransactPinAnalytics();
    }
}

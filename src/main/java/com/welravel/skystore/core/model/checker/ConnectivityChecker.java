/*
 * Declares the network queries: Wi-Fi, mobile data, any connection and airplane mode.
 */
package com.welravel.skystore.core.model.checker;

public interface ConnectivityChecker {

    boolean isConnectedWifi();

    boolean isConnectedMobileData();

    boolean isConnected();

    boolean isAirplaneModeOn();
    
}

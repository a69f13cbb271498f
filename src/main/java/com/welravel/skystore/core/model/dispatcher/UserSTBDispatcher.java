/*
 * Declares a dispatcher that requests the household list and the send-to-STB call for a URL
 * prefix, reports to the listener given to initialize, and can cancel both.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.welravel.skystore.core.model.dispatcher.listener.UserSTBDispatcherListener;

public interface UserSTBDispatcher {

    void initialize(UserSTBDispatcherListener listener);
    
    void dispatchHouseholds(String serviceUrlPrefix);

    void dispatchSendToSTB(String serviceUrlPrefix);

    void cancelAll();
}

/*
 * Contract for a PIN management dispatch that reports to a listener and can be cancelled.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.welravel.skystore.core.model.dispatcher.listener.PinManagementDispatcherListener;

public interface PinManagementDispatcher {
    void dispatch(PinManagementDispatcherListener listener);

    void cancelAll();
}

/*
 * Contract for dispatchers that fetch data for a listener of type T, configured by a Bundle, with
 * forced and plain dispatch and cancellation.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.os.Bundle;

import com.welravel.skystore.core.model.dispatcher.listener.RequestDispatcherListener;

public interface RequestDispatcher<T extends RequestDispatcherListener> {

    void dispatchForced(T listener, Bundle configuration);

    void dispatch(T listener, Bundle configuration);

    void cancelAll();
}

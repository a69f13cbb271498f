/*
 * Creates a RequestDispatcher bound to listener type T.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.welravel.skystore.core.model.dispatcher.listener.RequestDispatcherListener;

public interface RequestDispatcherFactory<T extends RequestDispatcherListener> {
    RequestDispatcher<T> createDispatcher();
}

/*
 * Contract for sending an email-us message built from address, subject and body, reporting to a
 * listener, with cancellation.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.welravel.skystore.core.model.dispatcher.listener.EmailUsDispatcherListener;

public interface EmailUsDispatcher<T extends EmailUsDispatcherListener> {

    void dispatch(EmailUsDispatcherListener emailUsDispatcherListener, String email, String subject, String message);

    void cancelAll();
}

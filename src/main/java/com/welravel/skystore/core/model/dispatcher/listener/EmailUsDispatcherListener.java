/*
 * Listener for an email-us request, reporting the response text and status code, or an error.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface EmailUsDispatcherListener extends RequestDispatcherListener {

    /**
     * The body arrives as a plain String together with the integer status code.
     */
    void onResponse(String response, int statusCode);

    EmailUsDispatcherListener NO_OP = new EmailUsDispatcherListener() {
        @Override
        public void onResponse(String response, int statusCode) {

        }

        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }
    };
}

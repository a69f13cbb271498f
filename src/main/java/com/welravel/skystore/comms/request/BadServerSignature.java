/*
 * Error type that SkySignedPostRequest returns through Volley's error path when a reply's
 * signature header is missing, mismatched or can't be checked.
 */
package com.welravel.skystore.comms.request;

import com.android.volley.VolleyError;

public class BadServerSignature extends VolleyError {

    public BadServerSignature() {
        super();
    }

    public BadServerSignature(String message) {
        super(message);
    }

    public BadServerSignature(String message, Throwable exception) {
        super(message, exception);
    }
}

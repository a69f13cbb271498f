/*
 * Volley error subtype whose three constructors just forward to VolleyError's matching
 * constructors.
 */
package com.android.volley;

public class BadUrlError extends VolleyError {

    public BadUrlError() {
    }

    public BadUrlError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public BadUrlError(Throwable cause) {
        super(cause);
    }

}

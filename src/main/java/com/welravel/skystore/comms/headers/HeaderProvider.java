/*
 * Declares one method that builds the header map for a Volley request; providers in this package
 * wrap one another to layer on headers.
 */
package com.welravel.skystore.comms.headers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

public interface HeaderProvider {
    <T> Map<String, String> getHeaders(final Request<T> request) throws AuthFailureError;
}

/*
 * Passes through the headers of a wrapped provider, adding an Authorization header when a
 * non-empty value was given.
 */
package com.welravel.skystore.comms.headers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

public class AuthorizedAcetraxHeaderProvider implements HeaderProvider {

    private final HeaderProvider baseHeaderProvider;
    private final String authorization;

    public AuthorizedAcetraxHeaderProvider(HeaderProvider provider, String authorization) {
        this.baseHeaderProvider = provider;
        this.authorization = authorization;
    }

    @Override
    public <T> Map<String, String> getHeaders(Request<T> request) throws AuthFailureError {
        // Writes straight into the map the base provider returned, so that map must be mutable;
        // AcetraxHeaderProvider returns a new HashMap on each call.
        final Map<String, String> headers = baseHeaderProvider.getHeaders(request);
        // A null or empty authorization leaves the base headers unchanged, including any
        // Authorization header they already carry.
        if (authorization != null && !authorization.isEmpty()) {
            headers.put("Authorization", authorization);
        }
        return headers;
    }
}

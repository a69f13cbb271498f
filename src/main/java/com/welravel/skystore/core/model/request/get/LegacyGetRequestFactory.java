/*
 * Builds one Volley request for an endpoint URL, wired to the given success and error listeners.
 */
package com.welravel.skystore.core.model.request.get;

import com.android.volley.Request;
import com.android.volley.Response;

public interface LegacyGetRequestFactory<ClientType> {
    Request<ClientType> createRequest(String endpointURL, Response.Listener<ClientType> listener, Response.ErrorListener errorListener);
}

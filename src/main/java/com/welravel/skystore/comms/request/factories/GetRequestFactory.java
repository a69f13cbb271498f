package com.welravel.skystore.comms.request.factories;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Builds one GET request per call for a url, wired to the given listeners.
 */
public interface GetRequestFactory<DTO> {
    Request<DTO> createRequest(String url, Response.Listener<DTO> listener, Response.ErrorListener errorListener);
}

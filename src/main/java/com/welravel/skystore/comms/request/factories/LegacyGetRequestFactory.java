package com.welravel.skystore.comms.request.factories;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Builds one GET request per call from request parameters (often the url), wired to the given
 * listeners. RequestHandler hands these parameters through unchanged.
 */
public interface LegacyGetRequestFactory<Dto, Params> {
    Request<Dto> createRequest(Params params, Response.Listener<Dto> listener, Response.ErrorListener errorListener);
}

package com.welravel.skystore.comms.request.factories;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Builds one request with a JSON body per call; the method (POST, PUT, DELETE) is a
 * Request.Method value. F is the body type, T the response type.
 */
public interface PostRequestFactory<F, T> {

    /**
     * From now on, answers must carry a valid X-CC-Signature made with this key; others fail with
     * BadServerSignature.
     */
    void setSignatureCheckingRequests(String key);

    Request<T> createRequest(String url, int httpMethod, F body, Response.Listener<T> listener, Response.ErrorListener errorListener);
}

/*
 * Builds body-carrying requests whose answers map to one response class, picking the request type
 * by whether a signature key has been set. The key is the only mutable state: requests made before
 * setSignatureCheckingRequests stay unsigned, and those made after get the key handed in at
 * creation, so a later change of key does not reach requests already built.
 */
package com.welravel.skystore.comms.request.factories;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.SkyPostRequest;
import com.welravel.skystore.comms.request.SkySignedPostRequest;

/**
 * Builds SkyPostRequests that map the answer to one response class. Once a signature key is set,
 * it builds SkySignedPostRequests that check the answer's signature with that key.
 */
public class SkyPostRequestFactory<F, T> implements PostRequestFactory<F, T> {

    private final ObjectMapper objectMapper;
    private final Class<T> responseClass;
    private final HeaderProvider headerProvider;
    /**
     * Null until a key is set; setting null again makes the factory build unsigned requests.
     */
    private String signatureKey;

    public SkyPostRequestFactory(ObjectMapper objectMapper, Class<T> responseClass, HeaderProvider headerProvider) {
        this.objectMapper = objectMapper;
        this.responseClass = responseClass;
        this.headerProvider = headerProvider;
    }

    @Override
    public void setSignatureCheckingRequests(String key) {
        this.signatureKey = key;
    }

    @Override
    public Request<T> createRequest(String url, int httpMethod, F body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        if (signatureKey != null) {
            return new SkySignedPostRequest<>(objectMapper, responseClass, url, httpMethod, body, listener, errorListener, headerProvider, signatureKey);
        }
        return new SkyPostRequest<>(objectMapper, responseClass, url, httpMethod, body, listener, errorListener, headerProvider);
    }
}

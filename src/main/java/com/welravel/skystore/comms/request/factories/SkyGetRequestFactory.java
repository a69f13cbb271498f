/*
 * Turns a url and a pair of listeners into a SkyGetRequest, adding the mapper, DTO class, header
 * provider and cache strategy fixed at construction. Each call builds a new request and neither
 * sends nor keeps it, so one factory serves any number of requests for the same DTO type.
 */
package com.welravel.skystore.comms.request.factories;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.SkyGetRequest;

/**
 * Builds SkyGetRequests that map the answer to one DTO class, with the same headers and cache
 * strategy for every request.
 */
public class SkyGetRequestFactory<DTO> implements GetRequestFactory<DTO> {

    private final ObjectMapper objectMapper;
    private final Class<DTO> dtoClass;
    private final HeaderProvider headerProvider;
    private final CacheStrategy cacheStrategy;

    public SkyGetRequestFactory(ObjectMapper objectMapper, Class<DTO> dtoClass, HeaderProvider headerProvider, CacheStrategy cacheStrategy) {
        this.objectMapper = objectMapper;
        this.dtoClass = dtoClass;
        this.headerProvider = headerProvider;
        this.cacheStrategy = cacheStrategy;
    }

    @Override
    public Request<DTO> createRequest(String url, Response.Listener<DTO> listener, Response.ErrorListener errorListener) {
        // A new request per call, so the listeners given to one call never receive another call's
        // answer.
        return new SkyGetRequest<>(url, dtoClass, objectMapper, listener, errorListener, headerProvider, cacheStrategy);
    }
}

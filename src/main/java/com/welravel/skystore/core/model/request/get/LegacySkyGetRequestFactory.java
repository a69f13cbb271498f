/*
 * Holds the shared dependencies for legacy JSON GET requests and builds a new LegacySkyGetRequest
 * on each call. The type parameters are ordered client then server, while the request takes server
 * then client, and createRequest maps one order onto the other. The converter is fetched from the
 * converter factory for each request, so whether requests share a converter depends on that
 * factory.
 */
package com.welravel.skystore.core.model.request.get;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

public class LegacySkyGetRequestFactory<ClientType, ServerType> implements LegacyGetRequestFactory<ClientType>{

    private final ObjectMapper objectMapper;
    private final ConverterFactory<ServerType, ClientType> converterFactory;
    private final Class<ServerType> serverVOclass;
    private final HeaderProvider headerProvider;
    private final CacheStrategy cacheStrategy;

    public LegacySkyGetRequestFactory(ObjectMapper objectMapper,
                                      ConverterFactory<ServerType, ClientType> converterFactory,
                                      Class<ServerType> serverVOclass,
                                      HeaderProvider headerProvider,
                                      CacheStrategy cacheStrategy) {

        this.objectMapper = objectMapper;
        this.headerProvider = headerProvider;
        this.converterFactory = converterFactory;
        this.serverVOclass = serverVOclass;
        this.cacheStrategy = cacheStrategy;
    }

    @Override
    public Request<ClientType> createRequest(String endpointURL, Response.Listener<ClientType> listener, Response.ErrorListener errorListener) {
        // createConverter is called once per request. Any state the converter factory holds at
        // this moment fixes which converter this request uses.
        return new LegacySkyGetRequest<>(endpointURL, listener, errorListener, objectMapper, converterFactory.createConverter(),
                serverVOclass, headerProvider, cacheStrategy);
    }
}

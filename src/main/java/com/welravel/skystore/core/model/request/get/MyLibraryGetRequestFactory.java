/*
 * Builds MyLibraryGetRequest instances that share one object mapper, header provider and cache
 * strategy, and that evict from the cache of a given request queue. A new converter is requested
 * from the converter factory for every request. The request queue is used only to hand its cache
 * to each request.
 */
package com.welravel.skystore.core.model.request.get;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.models.user.entitlement.EntitlementAssetsDto;
import com.fasterxml.jackson.databind.ObjectMapper;

public class MyLibraryGetRequestFactory implements LegacyGetRequestFactory<CatalogVO> {

    private final ObjectMapper objectMapper;
    private final ConverterFactory<EntitlementAssetsDto, CatalogVO> converterFactory;
    private final Class<EntitlementAssetsDto> serverVOclass;
    private final HeaderProvider headerProvider;
    private final CacheStrategy cacheStrategy;
    /**
     * Only getCache is called on the queue, so evictions hit the same cache that the queue reads
     * from.
     */
    private final RequestQueue requestQueue;

    public MyLibraryGetRequestFactory(ObjectMapper objectMapper, ConverterFactory<EntitlementAssetsDto, CatalogVO> converterFactory,
                                      Class<EntitlementAssetsDto> serverVOclass, HeaderProvider headerProvider,
                                      CacheStrategy cacheStrategy, RequestQueue requestQueue) {
        this.objectMapper = objectMapper;
        this.converterFactory = converterFactory;
        this.serverVOclass = serverVOclass;
        this.headerProvider = headerProvider;
        this.cacheStrategy = cacheStrategy;
        this.requestQueue = requestQueue;
    }

    @Override
    public Request<CatalogVO> createRequest(String endpointURL, Response.Listener<CatalogVO> listener, Response.ErrorListener errorListener) {
        // The queue's cache is looked up on each call, not once when the factory is constructed.
        return new MyLibraryGetRequest(endpointURL, listener, errorListener, objectMapper, converterFactory.createConverter(),
                serverVOclass, headerProvider, cacheStrategy, requestQueue.getCache());
    }
}

/*
 * Builds Volley GET requests whose responses are parsed into ServerVideoOptionsContentOld, and
 * meets the LegacyGetRequestFactory contract with String as its second type argument. It holds one
 * ObjectMapper, CacheStrategy and HeaderProvider, set at construction and handed to each
 * SkyGetRequest it creates.
 */
package com.welravel.skystore.core.phenix.model.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.SkyGetRequest;
import com.welravel.skystore.comms.request.factories.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoOptionsContentOld;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TrailerRequestFactory implements LegacyGetRequestFactory<ServerVideoOptionsContentOld, String> {
    private final ObjectMapper mapper;
    private final CacheStrategy cacheStrategy;
    private final HeaderProvider headerProvider;

    /**
     * The constructor takes the cache strategy before the header provider, but SkyGetRequest takes
     * them the other way round. The fields are stored by name, so the order of the two arguments
     * matters to callers.
     */
    public TrailerRequestFactory(ObjectMapper mapper, CacheStrategy cacheStrategy, HeaderProvider headerProvider) {
        this.mapper = mapper;
        this.cacheStrategy = cacheStrategy;
        this.headerProvider = headerProvider;
    }

    @Override
    public Request<ServerVideoOptionsContentOld> createRequest(String url,
                                                               Response.Listener<ServerVideoOptionsContentOld> listener,
                                                               Response.ErrorListener errorListener) {
        // A new request is built on each call and returned without being queued. The caller must
        // add it to a RequestQueue.
        return new SkyGetRequest<>(url,
                                   ServerVideoOptionsContentOld.class,
                                   mapper,
                                   listener,
                                   errorListener,
                                   headerProvider,
                                   cacheStrategy);
    }
}

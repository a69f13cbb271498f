/*
 * Fetches the boot model as a platform GET transaction. The static factory builds a request
 * factory that deserializes BootModel with the given ObjectMapper, header provider and cache
 * strategy. Either constructor then pairs a URL with a request queue and that factory. The link
 * constructor passes the link's href to the URL constructor.
 */
package com.welravel.skystore.core.controller;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.platform.content.BootModel;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetBootRequest extends PlatformGetTransaction<BootModel> {
    public static GetRequestFactory<BootModel> getBootRequestFactory(final ObjectMapper objectMapper,
                                                                     final HeaderProvider headerProvider,
                                                                     final CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper, BootModel.class, headerProvider, cacheStrategy);
    }

    public GetBootRequest(final HypermediaLink bootLink,
                          final RequestQueue requestQueue,
                          final GetRequestFactory<BootModel> requestFactory) {
        this(bootLink.getHRef(), requestQueue, requestFactory);
    }

    public GetBootRequest(final String url,
                          final RequestQueue requestQueue,
                          final GetRequestFactory<BootModel> requestFactory) {
        super(url, requestQueue, requestFactory);

    }
}

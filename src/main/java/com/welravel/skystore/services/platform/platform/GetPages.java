/*
 * Fetches structured page content as StructuredContentDto by reusing the shared GET transaction.
 * Only the response type and the factory helper belong to this class.
 */
package com.welravel.skystore.services.platform.platform;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.platform.content.StructuredContentDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetPages extends PlatformGetTransaction<StructuredContentDto> {

    /**
     * Builds the factory from the StructuredContentDto class token plus the object mapper, header
     * provider and cache strategy, so its type matches the constructor's parameter.
     */
    public static GetRequestFactory<StructuredContentDto> getGetPagesRequestFactory(ObjectMapper objectMapper,
                                                                                    HeaderProvider headerProvider,
                                                                                    CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                StructuredContentDto.class,
                headerProvider,
                cacheStrategy);
    }

    /**
     * Passes the endpoint through unchanged. Repeated execute calls all target this endpoint.
     */
    public GetPages(final String endpoint,
                    final RequestQueue requestQueue,
                    final GetRequestFactory<StructuredContentDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }
}

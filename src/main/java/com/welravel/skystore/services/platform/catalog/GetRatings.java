/*
 * Fetches rating content as RatingContentDto by reusing the shared GET transaction unchanged. Only
 * the response type and the factory helper belong to this class.
 */
package com.welravel.skystore.services.platform.catalog;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.catalog.RatingContentDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetRatings extends PlatformGetTransaction<RatingContentDto> {

    /**
     * Builds the factory from the RatingContentDto class token plus the object mapper, header
     * provider and cache strategy. The factory's request type then matches what the constructor
     * requires.
     */
    public static GetRequestFactory<RatingContentDto> getGetFactoryRequestFactory(ObjectMapper objectMapper,
                                                                                  HeaderProvider headerProvider,
                                                                                  CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                RatingContentDto.class,
                headerProvider,
                cacheStrategy);
    }

    /**
     * Passes the endpoint through as given, adding no query parameters.
     */
    public GetRatings(final String endpoint,
                      final RequestQueue requestQueue,
                      final GetRequestFactory<RatingContentDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }
}

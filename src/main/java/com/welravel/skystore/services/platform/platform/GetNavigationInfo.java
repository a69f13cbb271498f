/*
 * Fetches navigation data as NavigationDto through the shared GET transaction, with a static
 * helper that builds the matching request factory.
 */
package com.welravel.skystore.services.platform.platform;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.platform.navigation.NavigationDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetNavigationInfo extends PlatformGetTransaction<NavigationDto> {

    /**
     * Hands the NavigationDto class token, the object mapper, the header provider and the cache
     * strategy to SkyGetRequestFactory. The factory then produces requests of the type this class
     * needs.
     */
    public static GetRequestFactory<NavigationDto> getGetNavigationInfoRequestFactory(ObjectMapper objectMapper,
                                                                                      HeaderProvider headerProvider,
                                                                                      CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                NavigationDto.class,
                headerProvider,
                cacheStrategy);
    }

    /**
     * Passes the endpoint through as given. Every execute call requests this same endpoint.
     */
    public GetNavigationInfo(final String endpoint,
                             final RequestQueue requestQueue,
                             final GetRequestFactory<NavigationDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }
}

/*
 * Reads the user's stored preferences as a UserPreferencesDto through the platform GET
 * transaction. The caller builds the factory with the static helper and passes it, the endpoint
 * and the queue to the constructor. Writing preferences back is done separately by the PUT
 * transaction that carries a request DTO.
 */
package com.welravel.skystore.services.platform.user.details;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.user.details.UserPreferencesDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetUserPreferences extends PlatformGetTransaction<UserPreferencesDto> {

    public static GetRequestFactory<UserPreferencesDto> getGetUserPreferencesRequestFactory(ObjectMapper objectMapper,
                                                                                       HeaderProvider headerProvider,
                                                                                       CacheStrategy cacheStrategy) {
        // Binds the factory to UserPreferencesDto, with the supplied cache strategy controlling
        // GET caching.
        return new SkyGetRequestFactory<>(objectMapper, UserPreferencesDto.class, headerProvider, cacheStrategy);
    }

    public GetUserPreferences(String endpoint,
                            RequestQueue requestQueue,
                            GetRequestFactory<UserPreferencesDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }

}

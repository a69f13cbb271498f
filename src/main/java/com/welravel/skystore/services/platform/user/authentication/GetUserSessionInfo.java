/*
 * Fetches the signed-in user's session details as a UserSessionDto through the shared platform GET
 * transaction. A caller first builds a typed request factory with the static helper, then passes
 * it, the endpoint and a Volley request queue to the constructor. The subclass adds no behaviour
 * of its own; sending and callback delivery come from the inherited transaction.
 */
package com.welravel.skystore.services.platform.user.authentication;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetUserSessionInfo extends PlatformGetTransaction<UserSessionDto> {

    public static GetRequestFactory<UserSessionDto> getGetUserSessionInfoRequestFactory(ObjectMapper objectMapper,
                                                                                        HeaderProvider headerProvider,
                                                                                        CacheStrategy cacheStrategy) {
        // The UserSessionDto class token goes to the factory together with the mapper, header
        // provider and cache strategy, so the factory built here is tied to this one response
        // type.
        return new SkyGetRequestFactory<>(objectMapper, UserSessionDto.class, headerProvider, cacheStrategy);
    }

    public GetUserSessionInfo(String endpoint,
                               RequestQueue requestQueue,
                               GetRequestFactory<UserSessionDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }

}

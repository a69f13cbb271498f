/*
 * Retrieves the user's profile details as a UserInfoDto through the common platform GET
 * transaction. A factory made by the static helper binds the response type, mapper, headers and
 * cache strategy, and the constructor passes it with the endpoint and queue to the superclass,
 * which does the work.
 */
package com.welravel.skystore.services.platform.user.details;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.user.details.UserInfoDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetUserInfo extends PlatformGetTransaction<UserInfoDto> {

    public static GetRequestFactory<UserInfoDto> getGetUserInfoRequestFactory(ObjectMapper objectMapper,
                                                                                   HeaderProvider headerProvider,
                                                                                   CacheStrategy cacheStrategy) {
        // The class token fixes the type the factory produces, matching this transaction's generic
        // type.
        return new SkyGetRequestFactory<>(objectMapper, UserInfoDto.class, headerProvider, cacheStrategy);
    }

    public GetUserInfo(String endpoint,
                            RequestQueue requestQueue,
                            GetRequestFactory<UserInfoDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }

}

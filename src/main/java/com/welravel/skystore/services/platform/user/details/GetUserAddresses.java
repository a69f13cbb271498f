/*
 * Loads the user's addresses as a UserAddressesDto through the platform GET transaction. Unlike
 * the sibling transactions, it takes its endpoint from a hypermedia link rather than a plain
 * string. The static helper builds the typed factory, which goes to the constructor with the link
 * and queue.
 */
package com.welravel.skystore.services.platform.user.details;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.user.details.UserAddressesDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetUserAddresses extends PlatformGetTransaction<UserAddressesDto> {

    public static GetRequestFactory<UserAddressesDto> getGetUserAddressesRequestFactory(ObjectMapper objectMapper,
                                                                                       HeaderProvider headerProvider,
                                                                                       CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper, UserAddressesDto.class, headerProvider, cacheStrategy);
    }

    public GetUserAddresses(HypermediaLink hypermediaLink,
                            RequestQueue requestQueue,
                            GetRequestFactory<UserAddressesDto> requestFactory) {
        // The link is resolved to its href once, at construction. A null link throws a
        // NullPointerException here, before the superclass constructor runs.
        super(hypermediaLink.getHRef(), requestQueue, requestFactory);
    }

}

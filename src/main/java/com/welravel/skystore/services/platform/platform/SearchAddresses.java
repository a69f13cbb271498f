/*
 * Looks up addresses for a postcode as SearchAddressesDto. The endpoint is built once, at
 * construction, by passing the postcode to a hypermedia link, and is then run as a plain GET
 * transaction.
 */
package com.welravel.skystore.services.platform.platform;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.platform.platform.SearchAddressesDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

public class SearchAddresses extends PlatformGetTransaction<SearchAddressesDto> {

    /**
     * Key of the single-entry map passed to getHRef; the postcode is its only value.
     */
    private static final String PARAMETER_NAME = "postCodeValue";

    /**
     * Hands the SearchAddressesDto class token, the object mapper, the header provider and the
     * cache strategy to SkyGetRequestFactory.
     */
    public static GetRequestFactory<SearchAddressesDto> getSearchAddressesRequestFactory(ObjectMapper objectMapper,
                                                                                         HeaderProvider headerProvider,
                                                                                         CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                SearchAddressesDto.class,
                headerProvider,
                cacheStrategy);
    }

    public SearchAddresses(final HypermediaLink link,
                           final String postCode,
                           final RequestQueue requestQueue,
                           final GetRequestFactory<SearchAddressesDto> requestFactory) {
        // The map holds exactly one entry, so only the postcode parameter is supplied, and
        // singletonMap accepts a null postcode. The href is fixed when the object is built, so a
        // search for another postcode needs a new instance.
        super(link.getHRef(Collections.singletonMap(PARAMETER_NAME, postCode)), requestQueue, requestFactory);
    }

}

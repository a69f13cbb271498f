/*
 * Fetches asset detail content as AssetDetailContentDto through the shared GET transaction. A
 * static helper builds the matching request factory, and either constructor fixes the endpoint
 * that execute will request.
 */
package com.welravel.skystore.services.platform.catalog;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetAssetDetail extends PlatformGetTransaction<AssetDetailContentDto> {

    /**
     * Passes the AssetDetailContentDto class token, the object mapper, the header provider and the
     * cache strategy to SkyGetRequestFactory. The class token is what ties the factory's output to
     * the type this transaction delivers.
     */
    public static GetRequestFactory<AssetDetailContentDto> getGetAssetDetailRequestFactory(ObjectMapper objectMapper,
                                                                                           HeaderProvider headerProvider,
                                                                                           CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                AssetDetailContentDto.class,
                headerProvider,
                cacheStrategy);
    }

    /**
     * Takes the endpoint from the link's href, so a null link fails here with a
     * NullPointerException before any request exists.
     */
    public GetAssetDetail(final HypermediaLink hypermediaLink,
                          final RequestQueue requestQueue,
                          final GetRequestFactory<AssetDetailContentDto> requestFactory) {
        this(hypermediaLink.getHRef(), requestQueue, requestFactory);
    }

    public GetAssetDetail(final String endpoint,
                          final RequestQueue requestQueue,
                          final GetRequestFactory<AssetDetailContentDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }
}

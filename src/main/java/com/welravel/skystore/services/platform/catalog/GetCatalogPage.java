/*
 * Fetches catalog page content as CatalogContentDto through the shared GET transaction, with a
 * static helper that builds the matching request factory.
 */
package com.welravel.skystore.services.platform.catalog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.models.platform.content.BannerListDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetCatalogPage extends PlatformGetTransaction<CatalogContentDto> {

    /**
     * Builds the factory from the CatalogContentDto class token plus the object mapper, header
     * provider and cache strategy. The factory's type then matches what the constructor requires.
     */
    public static GetRequestFactory<CatalogContentDto> getGetCatalogPageRequestFactory(ObjectMapper objectMapper,
                                                                                       HeaderProvider headerProvider,
                                                                                       CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                CatalogContentDto.class,
                headerProvider,
                cacheStrategy);
    }

    /**
     * Declared for BannerListDto, which is a different type from the CatalogContentDto this
     * transaction delivers. Execute in the superclass keeps its request in a local variable and
     * never writes to this field.
     */
    @Deprecated
    private Request<BannerListDto> volleyRequest;

    public GetCatalogPage(final String endpoint,
                          final RequestQueue requestQueue,
                          final GetRequestFactory<CatalogContentDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }

    /**
     * Returns whatever the field holds. Results of execute reach the caller only through its
     * callbacks, not through this getter.
     */
    @Deprecated
    public Request<BannerListDto> getVolleyRequest() {
        return volleyRequest;
    }

}

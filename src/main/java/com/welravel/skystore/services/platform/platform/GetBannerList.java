/*
 * Fetches a banner list as BannerListDto through the shared GET transaction. A static helper
 * builds the factory that the constructor expects.
 */
package com.welravel.skystore.services.platform.platform;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.platform.content.BannerListDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetBannerList extends PlatformGetTransaction<BannerListDto> {

    /**
     * Hands the BannerListDto class token, the object mapper, the header provider and the cache
     * strategy to SkyGetRequestFactory.
     */
    public static GetRequestFactory<BannerListDto> getGetBannerListRequestFactory(ObjectMapper objectMapper,
                                                                                  HeaderProvider headerProvider,
                                                                                  CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                BannerListDto.class,
                headerProvider,
                cacheStrategy);
    }

    /**
     * Has the same BannerListDto type as the transaction, but execute keeps its request in a local
     * variable and never assigns this field.
     */
    @Deprecated
    private Request<BannerListDto> volleyRequest;

    public GetBannerList(final String endpoint,
                         final RequestQueue requestQueue,
                         final GetRequestFactory<BannerListDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }

    /**
     * Reads the deprecated field directly. Responses from execute are delivered only to its
     * callbacks.
     */
    @Deprecated
    public Request<BannerListDto> getVolleyRequest() {
        return volleyRequest;
    }

}

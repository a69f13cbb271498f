/*
 * Reads favourite-asset data as a FavoriteAssetDto through the common platform GET transaction.
 * The static helper builds the typed request factory, and the caller hands it to the constructor
 * along with the endpoint and request queue. Everything after construction is handled by the
 * inherited transaction.
 */
package com.welravel.skystore.services.platform.user.details.Favorite;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetFavoriteInfo extends PlatformGetTransaction<FavoriteAssetDto> {

    public static GetRequestFactory<FavoriteAssetDto> getGetFavoriteRequestFactory(ObjectMapper objectMapper,
                                                                               HeaderProvider headerProvider,
                                                                               CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper, FavoriteAssetDto.class, headerProvider, cacheStrategy);
    }

    /**
     * Keeps no state of its own; the endpoint, queue and factory go straight to the superclass
     * constructor.
     */
    public GetFavoriteInfo(String endpoint,
                               RequestQueue requestQueue,
                               GetRequestFactory<FavoriteAssetDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }

}

/*
 * Fetches label content as LabelContent by reusing the shared GET transaction. Only the response
 * type and the factory helper belong to this class.
 */
package com.welravel.skystore.services.platform.platform;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.platform.content.LabelContent;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetLabels extends PlatformGetTransaction<LabelContent> {

    /**
     * Builds the factory from the LabelContent class token plus the object mapper, header provider
     * and cache strategy. The factory's type then matches the constructor's parameter.
     */
    public static GetRequestFactory<LabelContent> getGetLabelsRequestFactory(ObjectMapper objectMapper,
                                                                             HeaderProvider headerProvider,
                                                                             CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                LabelContent.class,
                headerProvider,
                cacheStrategy);
    }

    /**
     * Passes the endpoint through unchanged. It is fixed for the life of the instance.
     */
    public GetLabels(final String endpoint,
                     final RequestQueue requestQueue,
                     final GetRequestFactory<LabelContent> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }
}

/*
 * Loads the user's payment accounts as a PaymentAccountsDto through the shared platform GET
 * transaction. The static helper creates a factory bound to that DTO type and to the given mapper,
 * headers and cache strategy. The caller then passes the factory, endpoint and queue to the
 * constructor, and the inherited transaction runs the request.
 */
package com.welravel.skystore.services.platform.user.details;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.user.details.PaymentAccountsDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetPaymentAccounts extends PlatformGetTransaction<PaymentAccountsDto> {

    public static GetRequestFactory<PaymentAccountsDto> getGetPaymentAccountsRequestFactory(ObjectMapper objectMapper,
                                                                                       HeaderProvider headerProvider,
                                                                                       CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper, PaymentAccountsDto.class, headerProvider, cacheStrategy);
    }

    /**
     * Adds nothing beyond forwarding its arguments to the superclass.
     */
    public GetPaymentAccounts(String endpoint,
                               RequestQueue requestQueue,
                               GetRequestFactory<PaymentAccountsDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }

}

/*
 * Creates request handles that share one queue and one request factory. The two methods differ
 * only in the cache flag passed to the handle: forced requests get false and ordinary requests get
 * true.
 */
package com.welravel.skystore.comms;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.request.factories.LegacyGetRequestFactory;

@Deprecated
public class GetRequestHandler<Dto, Params> implements RequestHandler<Dto, Params> {

    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<Dto, Params> requestFactory;

    public GetRequestHandler(RequestQueue requestQueue, LegacyGetRequestFactory<Dto, Params> requestFactory) {
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
    }

    @Override
    public Handle<Dto, Params> newRequestForced(Params params) {
        // The false flag goes to setShouldReturnCache on the built request, so a cached response
        // is not returned.
        return new Handle<>(requestQueue, requestFactory, params, false);
    }

    @Override
    public Handle<Dto, Params> newRequest(Params params) {
        return new Handle<>(requestQueue, requestFactory, params, true);
    }
}

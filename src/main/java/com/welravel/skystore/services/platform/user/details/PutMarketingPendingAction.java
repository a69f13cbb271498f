/*
 * Sends a PUT to a marketing pending-action endpoint and returns the ResponseDtoBase or the error
 * through the transaction callbacks. The static factory method, the constructor and execute are
 * meant to be used in that order: build the factory, store it with the endpoint and queue, then
 * enqueue one new request per execute call. Nothing is returned directly, so the callbacks are the
 * only way to learn the outcome.
 */
package com.welravel.skystore.services.platform.user.details;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.RequestDtoBase;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PutMarketingPendingAction implements AsyncTransaction<ResponseDtoBase> {
    private final RequestQueue requestQueue;
    private final PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory;
    private final String endpoint;

    /**
     * Shares its name with the helper in PutUserPreferences, so callers must qualify it by class;
     * no cache strategy is taken.
     */
    public static PostRequestFactory<RequestDtoBase, ResponseDtoBase> getRequestFactory(ObjectMapper objectMapper,
                                                                                        HeaderProvider headerProvider) {
        return new SkyPostRequestFactory<>(objectMapper, ResponseDtoBase.class, headerProvider);
    }

    public PutMarketingPendingAction(String endpoint,
                                     RequestQueue requestQueue,
                                     PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
    }

    @Override
    public void execute(SuccessCallback<ResponseDtoBase> successCallback,
                        ErrorCallback errorCallback){

        // The body is null, so the PUT carries no request DTO; the listeners pass the reply or
        // VolleyError straight to the caller.
        Request<ResponseDtoBase> request = requestFactory.createRequest(this.endpoint,
                Request.Method.PUT,
                null,
                base -> successCallback.onSuccess(base),
                volleyError -> errorCallback.onError(volleyError));
        // Set before add, because the queue may process the request as soon as it holds it.
        request.setShouldReturnCache(false);
        requestQueue.add(request);

    }
}

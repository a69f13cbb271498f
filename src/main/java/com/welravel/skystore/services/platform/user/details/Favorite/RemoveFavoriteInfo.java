/*
 * Sends a DELETE to a favourite endpoint and passes the parsed ResponseDtoBase or the Volley error
 * to the transaction callbacks. The static helper builds the request factory, the constructor
 * keeps it with the endpoint and queue, and each execute call creates a new request and adds it to
 * the queue. The call returns at once, and the outcome comes back later through one of the two
 * callbacks.
 */
package com.welravel.skystore.services.platform.user.details.Favorite;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.RequestDtoBase;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RemoveFavoriteInfo implements AsyncTransaction<ResponseDtoBase> {

    private final RequestQueue requestQueue;
    private final PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory;
    private final String endpoint;

    public static PostRequestFactory<RequestDtoBase, ResponseDtoBase> getRemoveFavoriteRequestFactory(
            ObjectMapper objectMapper, HeaderProvider headerProvider) {
        // Builds a factory for a ResponseDtoBase reply; this factory type takes no cache strategy.
        return new SkyPostRequestFactory<>(objectMapper, ResponseDtoBase.class, headerProvider);
    }

    public RemoveFavoriteInfo(String endpoint,
                                  RequestQueue requestQueue,
                                  PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
    }

    @Override
    public void execute(SuccessCallback<ResponseDtoBase> successCallback, ErrorCallback errorCallback) {
        // Only the HTTP method differs from the PUT transaction; the body is null, and the
        // listeners relay the response or error unchanged.
        Request<ResponseDtoBase> request = requestFactory.createRequest(this.endpoint,
                Request.Method.DELETE,
                null,
                response -> successCallback.onSuccess(response),
                error -> errorCallback.onError(error));
        // Applied before the request reaches the queue, since the queue may start processing it as
        // soon as it is added.
        request.setShouldReturnCache(false);

        requestQueue.add(request);
    }

}

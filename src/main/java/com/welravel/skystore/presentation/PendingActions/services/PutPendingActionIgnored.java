/*
 * Sends a PUT with a null body to the endpoint given at construction. Callers get the request
 * factory from getRequestFactory and pass it to the constructor along with the endpoint and queue.
 * Execute creates the request, switches off cached results and adds it to the queue. The server's
 * reply is parsed into ResponseDtoBase for the success callback.
 */
package com.welravel.skystore.presentation.PendingActions.services;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.RequestDtoBase;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PutPendingActionIgnored implements AsyncTransaction<ResponseDtoBase> {

    private final String endpoint;
    private final RequestQueue requestQueue;
    private final PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory;

    /**
     * Returns a factory that parses replies into ResponseDtoBase with the given mapper and header
     * provider. Its body type parameter is RequestDtoBase, but execute passes only null as the
     * body.
     */
    public static PostRequestFactory<RequestDtoBase, ResponseDtoBase> getRequestFactory(
        final ObjectMapper jsonMapper,
        final HeaderProvider headerProvider
    ) {
        return new SkyPostRequestFactory<>(jsonMapper, ResponseDtoBase.class, headerProvider);
    }

    public PutPendingActionIgnored(
        String endpoint,
        RequestQueue requestQueue,
        PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory
    ) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
    }

    @Override
    public void execute(SuccessCallback<ResponseDtoBase> successCallback, ErrorCallback errorCallback) {
        // The body is null; the result and any error go to the callbacks passed to execute.
        final Request<ResponseDtoBase> request = requestFactory.createRequest(
            endpoint,
            Request.Method.PUT,
            null,
            result -> successCallback.onSuccess(result),
            error -> errorCallback.onError(error)
        );
        // Cached results are switched off before the request is queued, as in the other write
        // transactions in this package.
        request.setShouldReturnCache(false);
        requestQueue.add(request);
    }
}

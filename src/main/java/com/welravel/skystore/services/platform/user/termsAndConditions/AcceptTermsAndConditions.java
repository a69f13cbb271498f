/*
 * Posts a parameter map to a given endpoint through a Volley request queue. The parsed
 * ResponseDtoBase, or the error, goes to the caller's callbacks. The static getRequestFactory
 * builds the kind of factory the constructor takes, so a caller can make the factory with it and
 * pass it in. Each execute call builds and queues a new request from the same endpoint and params,
 * so calling it twice posts twice.
 */
package com.welravel.skystore.services.platform.user.termsAndConditions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * Accepts the terms and conditions: posts the accept link's parameters to its endpoint, the
 * answer goes to the callbacks.
 */
public class AcceptTermsAndConditions implements AsyncTransaction<ResponseDtoBase> {
    private final String endpoint;
    private final Map<String, Object> params;
    private final RequestQueue requestQueue;
    private final PostRequestFactory<Map<String, Object>, ResponseDtoBase> requestFactory;

    /**
     * Builds a SkyPostRequestFactory typed to ResponseDtoBase from the given mapper and header
     * provider.
     */
    public static PostRequestFactory<Map<String, Object>, ResponseDtoBase> getRequestFactory(ObjectMapper objectMapper,
                                                                                             HeaderProvider headerProvider) {
        return new SkyPostRequestFactory<>(objectMapper, ResponseDtoBase.class, headerProvider);
    }

    public AcceptTermsAndConditions(String endpoint,
                                    Map<String, Object> params,
                                    RequestQueue requestQueue,
                                    PostRequestFactory<Map<String, Object>, ResponseDtoBase> requestFactory) {
        this.endpoint = endpoint;
        this.params = params;
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
    }

    @Override
    public void execute(SuccessCallback<ResponseDtoBase> successCallback, ErrorCallback errorCallback) {
        // The listeners are method references to the callbacks, so Volley's response or error
        // reaches them directly. The queue calls them later; execute itself returns before either
        // runs.
        Request<ResponseDtoBase> request = requestFactory.createRequest(endpoint,
                Request.Method.POST,
                params,
                successCallback::onSuccess,
                errorCallback::onError);
        // Set before the request is added, because the queue may start the request as soon as it
        // is queued.
        request.setShouldReturnCache(false);
        requestQueue.add(request);
    }
}

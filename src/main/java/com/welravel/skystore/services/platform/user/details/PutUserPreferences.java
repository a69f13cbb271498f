/*
 * Writes a chosen preference to the server with a PUT and reports the parsed ResponseDtoBase or
 * the error through the transaction callbacks. Unlike the other PUT transactions here, it sends a
 * request body: the DTO given to the constructor. The static helper builds the factory, the
 * constructor stores the endpoint, body, queue and factory, and execute builds and enqueues a new
 * request each time it runs. execute returns immediately, and the result arrives later through one
 * callback.
 */
package com.welravel.skystore.services.platform.user.details;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.RequestDtoBase;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PutUserPreferences implements AsyncTransaction<ResponseDtoBase> {
    private final RequestQueue requestQueue;
    private final PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory;
    private final String endpoint;
    /**
     * Sent as the PUT body on every execute call; the same instance is reused if execute runs more
     * than once.
     */
    private final RequestDtoBase selectedOption;

    public static PostRequestFactory<RequestDtoBase, ResponseDtoBase> getRequestFactory(ObjectMapper objectMapper,
                                                                                        HeaderProvider headerProvider) {
        return new SkyPostRequestFactory<>(objectMapper, ResponseDtoBase.class, headerProvider);
    }

    public PutUserPreferences(String endpoint,
                              RequestDtoBase selectedOption,
                              RequestQueue requestQueue,
                              PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.selectedOption = selectedOption;
        this.requestFactory = requestFactory;
    }

    @Override
    public void execute(final SuccessCallback<ResponseDtoBase> successCallback,
                        final ErrorCallback errorCallback){

        // The stored DTO fills the body slot that the other transactions leave null.
        Request<ResponseDtoBase> request = requestFactory.createRequest(endpoint,
                Request.Method.PUT,
                selectedOption,
                new Response.Listener<ResponseDtoBase>() {
                    @Override
                    public void onResponse(ResponseDtoBase userPreferences) {
                        successCallback.onSuccess(userPreferences);
                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {
                        errorCallback.onError(error);
                    }
                });
        // Set before the request is queued, since the queue may dispatch it straight after add.
        request.setShouldReturnCache(false);

        requestQueue.add(request);

    }
}

/*
 * Runs one asynchronous GET: the factory builds a request for the fixed endpoint and the request
 * is handed to a Volley request queue. The caller gets the result or the failure only through the
 * callbacks passed to execute.
 */
package com.welravel.skystore.services.platform;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.services.AsyncTransaction;

public class PlatformGetTransaction<DTO> implements AsyncTransaction<DTO> {

    private final String endpoint;
    private final RequestQueue requestQueue;
    private final GetRequestFactory<DTO> requestFactory;

    public PlatformGetTransaction(final String endpoint,
                                  final RequestQueue requestQueue,
                                  final GetRequestFactory<DTO> requestFactory) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
    }

    @Override
    public void execute(final SuccessCallback<DTO> callback, final ErrorCallback errorCallback) {
        // Method references adapt the caller's callbacks to the listener types the factory
        // expects. Each call builds a new request, so execute can be called again on the same
        // instance.
        final Request<DTO> request = requestFactory.createRequest(endpoint, callback::onSuccess, errorCallback::onError);
        requestQueue.add(request);
    }
}

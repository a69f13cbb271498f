/*
 * POSTs the PIN, wrapped in a transaction-PIN request body, to the given URL. The token-content
 * response goes to the success callback, or the Volley error goes to the error callback. Each
 * instance holds one PIN and URL pair. execute only queues the request, so the callbacks fire
 * later, when the queue delivers the result.
 */
package com.welravel.skystore.presentation.TransactPin.services;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerTokenContentResponse;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionPinRequest;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.services.AsyncTransaction;

public class PostValidatePinService implements AsyncTransaction<ServerTokenContentResponse> {

    private final String pin;
    private final String url;

    public PostValidatePinService(String pin, String url) {
        this.pin = pin;
        this.url = url;
    }

    @Override
    public void execute(final SuccessCallback<ServerTokenContentResponse> successCallback, final ErrorCallback errorCallback) {
        Request<ServerTokenContentResponse> request = PostRequestFactoryModule.validateTransactPinRequestFactory()
                .createRequest(url, Request.Method.POST,
                        ServerTransactionPinRequest.Builder.aServerTransactionPinRequest()
                                .pin(pin)
                                .build(),
                        response -> successCallback.onSuccess(response),
                        error -> errorCallback.onError(error));
        // A 60000 ms timeout with 0 retries and a backoff multiplier of 0 means a timed-out
        // validation fails after a single attempt, and the PIN is never resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                0.0F));
        RequestQueueModule.requestQueue().add(request);
    }
}

/*
 * Sends a bodyless POST to the given URL to ask for PIN recovery and queues it on the shared
 * Volley request queue. Success reports null, ignoring the response's content, and a failure
 * passes the Volley error straight to the error callback.
 */
package com.welravel.skystore.presentation.TransactPin.services;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welravel.skystore.core.model.vo.server.ServerMetaOnlyResponse;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.services.AsyncTransaction;

public class PostForgottenPinService implements AsyncTransaction<Void> {

    private final String url;

    public PostForgottenPinService(String url) {
        this.url = url;
    }

    @Override
    public void execute(final SuccessCallback<Void> successCallback, final ErrorCallback errorCallback) {
        Request<ServerMetaOnlyResponse> request = PostRequestFactoryModule
                .pinRecoveryRequestFactory()
                .createRequest(url,
                        Request.Method.POST,
                        null,
                        response -> successCallback.onSuccess(null),
                        error -> errorCallback.onError(error)
                );
        // A 60000 ms timeout with 0 retries and a backoff of 0 gives one attempt only, so a
        // timeout fails instead of sending the recovery request again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                0.0F));
        RequestQueueModule.requestQueue().add(request);
    }
}

/*
 * Sends a PUT that completes a payment. Its CompletePaymentBody carries the callback string given
 * to the constructor as the result URL, plus a fixed provider code. Callers first get a request
 * factory from getRequestFactory, then construct the transaction with the endpoint, that callback
 * string, a queue and the factory. Each execute builds the body, creates the request, switches off
 * cached results and enqueues it; success and failure are reported only through the callbacks.
 */
package com.welravel.skystore.presentation.PendingActions.services;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PutCompletePayment implements AsyncTransaction<ResponseDtoBase> {

    private final String endpoint;
    private final String barclaysCallback;
    /**
     * Static, so the value is shared by every instance and used as the provider in every body this
     * class builds.
     */
    private static String provider = "BC";
    private final RequestQueue requestQueue;
    /**
     * Holds the request from the most recent execute; a later call on the same instance replaces
     * the reference.
     */
    private Request<ResponseDtoBase> completePaymentRequest;

    private final PostRequestFactory<CompletePaymentBody, ResponseDtoBase> setCompletePaymentRequestFactory;

    /**
     * The factory is typed as a POST factory, but execute passes Request.Method.PUT to
     * createRequest explicitly.
     */
    public static PostRequestFactory<CompletePaymentBody, ResponseDtoBase>  getRequestFactory(
        final ObjectMapper jsonMapper,
        final HeaderProvider headerProvider) {
        return new SkyPostRequestFactory<>(jsonMapper, ResponseDtoBase.class, headerProvider);
    }

    public PutCompletePayment(
        String endpoint,
        String barclaysCallback,
        final RequestQueue requestQueue,
        final PostRequestFactory<CompletePaymentBody, ResponseDtoBase> setCompletePaymentRequestFactory) {
        this.endpoint = endpoint;
        this.barclaysCallback = barclaysCallback;
        this.requestQueue = requestQueue;
        this.setCompletePaymentRequestFactory = setCompletePaymentRequestFactory;
    }
    @Override
    public void execute(SuccessCallback<ResponseDtoBase> successCallback, ErrorCallback errorCallback) {
        // The body is built fresh on every call from the constructor's callback string and the
        // shared provider value.
        final CompletePaymentBody jsonBody = new CompletePaymentBody(this.barclaysCallback, provider);

        completePaymentRequest = this.setCompletePaymentRequestFactory.createRequest(
                    endpoint,
                    Request.Method.PUT,
                    jsonBody,
                    result -> successCallback.onSuccess(result),
                    error -> errorCallback.onError(error)

                );
        completePaymentRequest.setShouldReturnCache(false);
                this.requestQueue.add(completePaymentRequest);
    }


}

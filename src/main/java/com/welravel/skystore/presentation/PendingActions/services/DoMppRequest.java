/*
 * Starts a setup request whose response is parsed into a CreditCardDto. The caller supplies the
 * endpoint, the queue and a POST request factory. Execute builds a ServerMppSetupRequest with mode
 * "MPP" and fixed success and cancel deep-link URLs, creates a POST request from it, switches off
 * cached results and adds the request to the queue. The outcome reaches the caller only through
 * the callbacks passed to execute.
 */
package com.welravel.skystore.presentation.PendingActions.services;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.model.vo.server.payment.ServerMppSetupRequest;
import com.welravel.skystore.models.CreditCardDto;
import com.welravel.skystore.services.AsyncTransaction;

public class DoMppRequest implements AsyncTransaction<CreditCardDto> {
    private static final String PARAM_MPP = "MPP";
    private final String endpoint;
    private final RequestQueue requestQueue;
    private final PostRequestFactory<ServerMppSetupRequest, CreditCardDto> getMppUrlRequestFactory;

    public DoMppRequest(
        String endpoint,
        RequestQueue requestQueue,
        PostRequestFactory<ServerMppSetupRequest, CreditCardDto> getMppUrlRequestFactory
    ) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.getMppUrlRequestFactory = getMppUrlRequestFactory;
    }

    @Override
    public void execute(AsyncTransaction.SuccessCallback<CreditCardDto> successCallback, AsyncTransaction.ErrorCallback errorCallback) {
        // The request body is rebuilt on every call, so no request object is shared between
        // executions.
        Request<CreditCardDto> creditCardResultRequest = getMppUrlRequestFactory.createRequest(
            endpoint,
            Request.Method.POST,
            ServerMppSetupRequest.Builder.aServerMppSetupRequest()
                .mode(PARAM_MPP)
                .successUrl("skystore://mpp")
                .cancelUrl("skystore://fail")
                .build(),
            result -> successCallback.onSuccess(result),
            error -> errorCallback.onError(error)
        );
        // Cached results are switched off before the request is queued, so the queue sees this
        // setting from the moment it receives the request.
        creditCardResultRequest.setShouldReturnCache(false);
        requestQueue.add(creditCardResultRequest);
    }
}

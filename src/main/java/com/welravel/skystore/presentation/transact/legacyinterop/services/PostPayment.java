/*
 * Issues a payment POST through Volley. execute asks the injected PostRequestFactory for a request
 * that carries the PaymentRequestVO body and is bound to the caller's callbacks, sets its retry
 * policy and cache flag, and enqueues it. getRequestFactory supplies a factory that parses
 * responses into PaymentResponseDto using the given mapper and headers.
 */
package com.welravel.skystore.presentation.transact.legacyinterop.services;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.core.model.vo.server.payment.PaymentRequestVO;
import com.welravel.skystore.models.user.payment.PaymentResponseDto;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PostPayment implements AsyncTransaction<PaymentResponseDto> {

    private final String endpoint;
    private final RequestQueue requestQueue;
    private final PaymentRequestVO paymentRequestVO;
    private final PostRequestFactory<PaymentRequestVO, PaymentResponseDto> requestFactory;

    public static PostRequestFactory<PaymentRequestVO, PaymentResponseDto> getRequestFactory(final ObjectMapper jsonMapper,
                                                                                                                             final HeaderProvider headerProvider) {
        // Returns a new factory on each call; DoPaymentRequest calls this once per execute.
        return new SkyPostRequestFactory<>(jsonMapper, PaymentResponseDto.class, headerProvider);
    }

    public PostPayment(final String endpoint,
                            final PaymentRequestVO paymentRequestVO,
                            final RequestQueue requestQueue,
                               final PostRequestFactory<PaymentRequestVO, PaymentResponseDto> requestFactory) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.paymentRequestVO = paymentRequestVO;
        this.requestFactory = requestFactory;
    }

    @Override
    public void execute(final SuccessCallback<PaymentResponseDto> onSuccess,
                        final ErrorCallback onError) {
        Request<PaymentResponseDto> request =
                requestFactory.createRequest(
                        this.endpoint,
                        Request.Method.POST,
                        paymentRequestVO,
                        paymentResponseDto -> onSuccess.onSuccess(paymentResponseDto),
                        volleyError -> onError.onError(volleyError)
                );
        // A 60000 ms timeout with 0 retries and a 0 backoff multiplier gives exactly one attempt.
        // A slow response is reported through the error callback instead of the payment being
        // posted again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        request.setShouldReturnCache(false);
        // Enqueuing is what starts the request, so execute returns before either callback runs.
        this.requestQueue.add(request);
    }
}

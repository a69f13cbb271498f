/*
 * Sends a payment as an AsyncTransaction. The request queue, the JSON mapper and the authenticated
 * header provider are obtained from their modules at construction. Each execute call builds a
 * PostPayment from them and relays its success and error results to the caller's callbacks.
 */
package com.welravel.skystore.presentation.transact.legacyinterop.services;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.model.vo.server.payment.PaymentRequestVO;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.user.payment.PaymentResponseDto;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DoPaymentRequest implements AsyncTransaction<PaymentResponseDto> {

    private final String endpoint;
    private final PaymentRequestVO paymentRequestVO;
    private final RequestQueue requestQueue;
    private final ObjectMapper jsonMapper;
    private final HeaderProvider headerProvider;

    public DoPaymentRequest(final String endpoint,
                            final PaymentRequestVO paymentRequestVO) {
        this.endpoint = endpoint;
        this.paymentRequestVO = paymentRequestVO;
        this.requestQueue = RequestQueueModule.requestQueue();
        this.jsonMapper = ObjectMapperModule.objectMapper();
        // Requests made through this class carry authenticated headers; the request factory is
        // rebuilt from this provider and the mapper on every execute.
        this.headerProvider = HeaderProviderModule.authenticatedHeaderProvider();
    }

    @Override
    public void execute(final SuccessCallback<PaymentResponseDto> onSuccess,
                        final ErrorCallback onError) {

        // A new PostPayment is created per call, so calling execute twice sends two separate POSTs
        // with the same body. The VolleyError is passed to the error callback unchanged.
        new PostPayment(
                this.endpoint,
                this.paymentRequestVO,
                this.requestQueue,
                PostPayment.getRequestFactory(this.jsonMapper, this.headerProvider))
                .execute(
                        paymentResponseDto -> onSuccess.onSuccess(paymentResponseDto),
                        volleyError -> onError.onError(volleyError));
    }
}

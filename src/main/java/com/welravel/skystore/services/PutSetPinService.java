package com.welravel.skystore.services;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.core.model.vo.server.ServerMetaOnlyResponse;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionPinSetRequest;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;

/**
 * Sends one PUT request to a caller-supplied URL to change the transaction PIN, reporting the
 * server's meta-only response or a VolleyError through the execute callbacks.
 */
public class PutSetPinService implements AsyncTransaction<ServerMetaOnlyResponse> {

    private final String oldPin;
    private final String newPin;
    private final String url;
    private final TransactPinStateVO transactPinVO;

    public PutSetPinService(final String oldPin, final String newPin, final String url, final TransactPinStateVO transactPinVO) {
        this.oldPin = oldPin;
        this.newPin = newPin;
        this.url = url;
        this.transactPinVO = transactPinVO;
    }

    @Override
    public void execute(final AsyncTransaction.SuccessCallback<ServerMetaOnlyResponse> successCallback, final ErrorCallback errorCallback) {
        // The enabled flag is true when no PIN state was supplied; otherwise it repeats the
        // current state. The cast fixes the listener's response type, so its value can be passed
        // to successCallback.
        final Request setParentalPinRequest = PostRequestFactoryModule
                .setTransactPinRequestFactory().createRequest(url, Request.Method.PUT,
                        ServerTransactionPinSetRequest.Builder.aServerTransactionSetPinRequest().
                                enabled((transactPinVO == null || transactPinVO.isEnabled())).
                                newPin(newPin).
                                oldPin(oldPin).
                                build(),
                        (Response.Listener<ServerMetaOnlyResponse>) rps -> successCallback.onSuccess(rps),
                        error -> errorCallback.onError(error));

        // One attempt with a 60000 ms timeout, no retries and no backoff, so the PIN change is
        // never sent twice.
        setParentalPinRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        RequestQueueModule.requestQueue().add(setParentalPinRequest);
    }
}

/*
 * Sends one PUT request that changes the adult PIN, reporting the server's confirmation or a
 * VolleyError through the callbacks passed to execute. The body is built from the PINs and flag
 * captured at construction, so each run of an instance sends the same body.
 */
package com.welravel.skystore.services;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerSetParentalPin;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionConfirmResponse;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;

/**
 * A service which sets or resets the adult PIN for a signed in user.
 */
public class PutSetPinAdultService implements AsyncTransaction<ServerTransactionConfirmResponse> {
    private final String oldPin;
    private final String newPin;
    private final boolean isAdultEnable;
    private final String rateAdultPin;

    public PutSetPinAdultService(final String oldPin, final String newPin, final boolean isAdultSet, final String rateAdultPin) {
        this.oldPin = oldPin;
        this.newPin = newPin;
        this.isAdultEnable = isAdultSet;
        this.rateAdultPin = rateAdultPin;
    }

    @Override
    public void execute(final AsyncTransaction.SuccessCallback<ServerTransactionConfirmResponse> successCallback, final ErrorCallback errorCallback) {

        final ServerSetParentalPin serverSetParentalPin;
        final ServerSetParentalPin.Builder serverSetParentalPinBuilder = ServerSetParentalPin.aServerSetParentalPinRequest();

        // With the flag set, the body enables the PIN and carries the verification rate-limit
        // value; without it, the PIN is disabled and no rate limit is sent.
        if (isAdultEnable) {
            serverSetParentalPin = serverSetParentalPinBuilder
                    .enablePin(true).
                            previousPin(oldPin).
                            verificationRateLimit(rateAdultPin).
                            newPin(newPin).
                            build();
        } else {
            serverSetParentalPin = serverSetParentalPinBuilder.
                    enablePin(false).
                    previousPin(oldPin).
                    newPin(newPin).build();
        }

        // The request is built by the shared parental PIN request factory for the adult PIN URL,
        // and the method references forward Volley's listener calls straight to the callbacks.
        final Request<ServerTransactionConfirmResponse> setPinRequest = PostRequestFactoryModule.setParentalPinRequestFactory().createRequest(SkyUrlProviderModule.skyUrlProvider().adultPinSet(),
                Request.Method.PUT,
                serverSetParentalPin,
                successCallback::onSuccess,
                errorCallback::onError);

        // A 60000 ms timeout with zero retries and a zero backoff multiplier, so a slow PIN change
        // is sent once and never resent.
        setPinRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        RequestQueueModule.requestQueue().add(setPinRequest);
    }
}

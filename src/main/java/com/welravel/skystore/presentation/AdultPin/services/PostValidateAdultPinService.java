/*
 * Sends the entered PIN in a POST request to the adult PIN validation URL using Volley. The body
 * is built with the parental PIN request builder. Success and error results go straight to the
 * callbacks given to execute. The request is queued on the shared request queue and runs
 * asynchronously.
 */
package com.welravel.skystore.presentation.AdultPin.services;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerParentalPinCheckRequest;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerTokenContentResponse;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.services.AsyncTransaction;

public class PostValidateAdultPinService implements AsyncTransaction<ServerTokenContentResponse> {
    private final String pin;

    public PostValidateAdultPinService(String pin) {
        this.pin = pin;
    }

    @Override
    public void execute(SuccessCallback<ServerTokenContentResponse> successCallback, ErrorCallback errorCallback) {
        Request<ServerTokenContentResponse> request = PostRequestFactoryModule.validateParentalPinRequestFactory().createRequest(
                SkyUrlProviderModule.skyUrlProvider().adultPinValidateUrlNew(),
                Request.Method.POST,
                ServerParentalPinCheckRequest.Builder.aServerParentalPinRequest().currentPin(pin).build(),
                successCallback::onSuccess,
                errorCallback::onError);
        // Volley waits up to 60000 ms for a response and makes no retries, so the PIN is posted at
        // most once per execute call.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        RequestQueueModule.requestQueue().add(request);
    }
}

/*
 * Fetches the transact-PIN info and the parental-PIN state as two parallel GET requests and
 * reports them together to one listener. dispatch clears both stored results and queues both
 * requests; each success listener stores its result and calls synchronize, which reports only once
 * both are present. Each error listener rebuilds its request and passes it to the authentication
 * handler, and if the handler does not take the error, both requests are cancelled and the
 * listener gets the error. The listener and both results are shared mutable fields, and the
 * listener is set only by dispatch.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.model.dispatcher.listener.PinManagementDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.TransactPinInfoVO;

public class PinManagementRequestDispatcher implements PinManagementDispatcher{

    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<ParentalPinStateVO> parentalPinRequestFactory;
    private final LegacyGetRequestFactory<TransactPinInfoVO> transactPinInfoRequestFactory;
    private final SkyUrlProvider skyUrlProvider;
    private final AuthenticationErrorHandler authenticationErrorHandler;
    /**
     * Replaced on each dispatch, so responses from an earlier dispatch that are still in flight
     * report to the newest listener.
     */
    private PinManagementDispatcherListener listener;

    /**
     * Null until the matching response arrives in the current dispatch; synchronize treats null as
     * still pending.
     */
    private TransactPinInfoVO transactPinInfoVO;
    private ParentalPinStateVO parentalPinStateVO;

    public PinManagementRequestDispatcher(RequestQueue requestQueue,
                                          LegacyGetRequestFactory<ParentalPinStateVO> parentalPinRequestFactory,
                                          LegacyGetRequestFactory<TransactPinInfoVO> transactPinInfoRequestFactory,
                                          SkyUrlProvider skyUrlProvider,
                                          AuthenticationErrorHandler authenticationErrorHandler) {
        this.requestQueue = requestQueue;
        this.parentalPinRequestFactory = parentalPinRequestFactory;
        this.transactPinInfoRequestFactory = transactPinInfoRequestFactory;
        this.skyUrlProvider = skyUrlProvider;
        this.authenticationErrorHandler = authenticationErrorHandler;
    }

    @Override
    public void dispatch(PinManagementDispatcherListener listener) {
        this.listener = listener;
        // Both results are cleared so values from a previous dispatch cannot complete this one.
        transactPinInfoVO = null;
        parentalPinStateVO = null;

        // The two requests are independent and may answer in either order; synchronize waits for
        // both.
        com.android.volley.Request<?> request = transactPinInfoRequestFactory.createRequest(skyUrlProvider.transactPinGetUrl(), transactPinInfoVOListener, transactPinInfoVOErrorListener);
        requestQueue.add(request);

        request = parentalPinRequestFactory.createRequest(skyUrlProvider.adultPinSet(), parentalPinVOListener, parentalPinVOErrorListener);
        requestQueue.add(request);
    }

    @Override
    public void cancelAll() {
        // Volley cancels only requests whose tag is this exact object, so these calls stop the PIN
        // requests only if they were tagged with their success listener.
        requestQueue.cancelAll(transactPinInfoVOListener);
        requestQueue.cancelAll(parentalPinVOListener);
    }

    /**
     * Held as final fields so cancelAll and the retry requests built in the error listeners use
     * the same listener instances.
     */
    final Response.Listener<TransactPinInfoVO> transactPinInfoVOListener = new Response.Listener<TransactPinInfoVO>() {
        @Override
        public void onResponse(TransactPinInfoVO response) {
            transactPinInfoVO = response;
            synchronize();
        }
    };

    final Response.ErrorListener transactPinInfoVOErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A new request with the same URL and listeners, so if the authentication handler
            // sends it again, its response still reaches this dispatcher.
            com.android.volley.Request<?> request =transactPinInfoRequestFactory.createRequest(
                    skyUrlProvider.transactPinGetUrl(), transactPinInfoVOListener, transactPinInfoVOErrorListener);
            handleError(error, request);
        }
    };

    final Response.Listener<ParentalPinStateVO> parentalPinVOListener = new Response.Listener<ParentalPinStateVO>() {
        @Override
        public void onResponse(ParentalPinStateVO response) {
            parentalPinStateVO = response;
            synchronize();
        }
    };

    final Response.ErrorListener parentalPinVOErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            com.android.volley.Request<?> request = parentalPinRequestFactory.createRequest(skyUrlProvider.adultPinSet(), parentalPinVOListener, parentalPinVOErrorListener);
            handleError(error, request);
        }
    };

    /**
     * Fires only when both results are non-null. The fields are cleared only at each dispatch, so a
     * later response within one dispatch reports again using the last value of each. A null
     * response leaves this waiting.
     */
    private void synchronize() {
        if (parentalPinStateVO != null && transactPinInfoVO != null) {
            listener.onResponse(transactPinInfoVO, parentalPinStateVO);
        }
    }

    /**
     * Returns quietly when the authentication handler reports it took the error. Otherwise both
     * requests are cancelled before the listener hears of the error, so the other request, if
     * still pending, does not report later.
     */
    private void handleError(VolleyError e, com.android.volley.Request<?> request){
        boolean handled = authenticationErrorHandler.handleAuthenticationError(e, request);

        if (!handled) {
            cancelAll();
            listener.onDispatchError(e, request);
        }
    }

}

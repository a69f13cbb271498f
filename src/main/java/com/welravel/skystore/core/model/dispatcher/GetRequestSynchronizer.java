/*
 * Sends a batch of requests on a Volley queue, collects each response in a map keyed by request,
 * and calls the listener once with all results in the order the requests were given. The first
 * error that the authentication handler does not take care of cancels every request tagged with
 * this synchronizer and is reported instead. The synchronizer object itself is the tag, so
 * cancelAll stops requests from every batch sent through it.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.model.url.UrlParameterAdder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches requests, synchronizes them and notifies the listener of the results.
 */
public class GetRequestSynchronizer {

    private final RequestQueue queue;
    private final UrlParameterAdder parameterAdder;
    private final AuthenticationErrorHandler authenticationErrorHandler;

    public GetRequestSynchronizer(RequestQueue requestQueue, UrlParameterAdder parameterAdder, AuthenticationErrorHandler authenticationErrorHandler) {
        this.queue = requestQueue;
        this.parameterAdder = parameterAdder;
        this.authenticationErrorHandler = authenticationErrorHandler;
    }

    public void doRequests(Listener listener, Request... requests) {
        doRequests(false, listener, requests);
    }

    public void doRequests(final boolean ignoreErrorsAfterSuccess,
                           Listener listenerCB, final Request... requests) {
        final Listener listener = listenerCB != null ? listenerCB : Listener.NO_OP;

        // One map per batch; a request object passed twice takes one key, so the count never
        // matches the array length and success is never dispatched.
        final Map<Request, Object> requestMap = new HashMap<>();

        for (final Request request : requests) {
            Response.Listener<Object> responseListener = new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    requestMap.put(request, response);

                    // Success fires when the last distinct request answers, whatever order the
                    // responses arrive in.
                    if (requestMap.keySet().size() == requests.length) {
                        doDispatchSuccess(listener, requests, requestMap);
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                // Per request, only its first error is examined; later errors for the same request
                // skip both the handler and the report.
                boolean triedAuthenticating;

                @Override
                public void onErrorResponse(VolleyError error) {
                    // With ignoreErrorsAfterSuccess set, an error arriving after every response is
                    // in is dropped.
                    if (requestMap.keySet().size() == requests.length && ignoreErrorsAfterSuccess) {
                        return;
                    }

                    // If the handler accepts the error, the batch stays open and nothing is
                    // reported yet.
                    if (!triedAuthenticating &&
                            !authenticationErrorHandler.handleAuthenticationError(error, request.getVolleyRequest())) {
                        queue.cancelAll(GetRequestSynchronizer.this);
                        listener.dispatchError(error);
                    }

                    triedAuthenticating = true;
                }
            };

            request.send(queue, responseListener, errorListener, this);
        }
    }

    public void cancelAll() {
        queue.cancelAll(this);
    }

    /**
     * Reads results in the original array order, not map order, so index i of the dispatched array
     * matches requests[i].
     */
    private void doDispatchSuccess(Listener listener, Request[] requests, Map<Request, Object> requestMap) {
        List<Object> dispatchData = new ArrayList<>();
        for (Request request : requests) {
            dispatchData.add(requestMap.get(request));
        }
        listener.dispatchSuccess(dispatchData.toArray());
    }

    /**
     * The interface Listener.
     */
    public interface Listener {
        /**
         * Dispatch success.
         *
         * @param objects the objects
         */
        void dispatchSuccess(Object... objects);

        /**
         * Dispatch error.
         *
         * @param error the error
         */
        void dispatchError(VolleyError error);

        /**
         * The constant NO_OP.
         */
        Listener NO_OP = new Listener() {
            @Override
            public void dispatchSuccess(Object... objects) {

            }

            @Override
            public void dispatchError(VolleyError cause) {

            }
        };
    }

}

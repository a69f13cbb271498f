/*
 * Builds Volley requests from two factories and adds them to the shared RequestQueue: a household
 * list fetch and a PUT with a null body for send-to-STB. Each request gets listener objects held
 * in fields. On success they forward to the dispatcher listener; on failure they go through
 * handleError. handleError lets the authentication handler try first and passes only unhandled
 * errors on. The callbacks use dispatcherListener without a null check, so initialize must be
 * called before any response arrives.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.model.dispatcher.listener.UserSTBDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.server.ServerEmptyRequest;
import com.welravel.skystore.core.model.vo.server.ServerMetaOnlyResponse;

import java.util.List;

public class UserSTBRequestDispatcher implements UserSTBDispatcher {
    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<List<AddressVO>> householdsRequestFactory;
    private final PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse> sendToStbRequestFactory;
    /**
     * Set by each dispatchHouseholds call and read by householdsErrorListener, so an error is
     * reported with the latest household request built; sendToStbRequest plays the same role for
     * the PUT.
     */
    private Request<List<AddressVO>> householdsRequest;
    private Request<ServerMetaOnlyResponse> sendToStbRequest;
    private final AuthenticationErrorHandler authenticationErrorHandler;

    /**
     * Stays null until initialize runs; every callback below dereferences it.
     */
    private UserSTBDispatcherListener dispatcherListener;

    public UserSTBRequestDispatcher(RequestQueue requestQueue,
                                    LegacyGetRequestFactory<List<AddressVO>> householdsRequestFactory,
                                    PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse> sendToStbRequestFactory,
                                    AuthenticationErrorHandler authenticationErrorHandler) {
        this.requestQueue = requestQueue;
        this.householdsRequestFactory = householdsRequestFactory;
        this.sendToStbRequestFactory = sendToStbRequestFactory;
        this.authenticationErrorHandler = authenticationErrorHandler;
    }

    @Override
    public void initialize(UserSTBDispatcherListener listener) {
        dispatcherListener = listener;
    }

    public void dispatchHouseholds(String serviceUrlPrefix) {
        householdsRequest = householdsRequestFactory.createRequest(serviceUrlPrefix, householdsListener, householdsErrorListener);
        requestQueue.add(householdsRequest);
    }

    @Override
    public void dispatchSendToSTB(String serviceUrlPrefix) {
        // Sent as PUT with a null request body; the response type carries only metadata, so
        // success leads to onDispatchFinished with no data passed on.
        sendToStbRequest = sendToStbRequestFactory.createRequest(serviceUrlPrefix, Request.Method.PUT, null, sendToStbListener, sendToStbErrorListener);
        requestQueue.add(sendToStbRequest);
    }

    @Override
    public void cancelAll() {
        // Volley's cancelAll(Object) removes requests whose tag equals the given object, so only
        // requests tagged with these listener instances are cancelled, and cancelled requests
        // deliver no callbacks.
        requestQueue.cancelAll(householdsListener);
        requestQueue.cancelAll(sendToStbListener);
    }

    /**
     * Kept as fields so that the same instances serve as callbacks for every request and as the
     * objects passed to cancelAll.
     */
    final Response.Listener<List<AddressVO>> householdsListener = new Response.Listener<List<AddressVO>>() {
        @Override
        public void onResponse(List<AddressVO> response) {
            dispatcherListener.onHouseholdsFetched(response);
        }
    };

    final Response.Listener<ServerMetaOnlyResponse> sendToStbListener = new Response.Listener<ServerMetaOnlyResponse>() {
        @Override
        public void onResponse(ServerMetaOnlyResponse response) {
            dispatcherListener.onDispatchFinished();
        }
    };

    /**
     * Passes the stored field rather than a captured request, so the value read is whatever the
     * last dispatchHouseholds call assigned.
     */
    final Response.ErrorListener householdsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            handleError(error, householdsRequest);
        }
    };

    final Response.ErrorListener sendToStbErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            handleError(error, sendToStbRequest);
        }
    };

    /**
     * The authentication handler sees the error and the request first; only when it returns false
     * does the dispatcher listener receive onDispatchError.
     */
    private void handleError(VolleyError error, Request<?> request) {
        boolean wasHandled = authenticationErrorHandler.handleAuthenticationError(error, request);
        if (!wasHandled) {
            dispatcherListener.onDispatchError(error, request);
        }
    }
}

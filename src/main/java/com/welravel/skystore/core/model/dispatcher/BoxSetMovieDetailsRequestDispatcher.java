/*
 * Fetches programme details for one box-set movie from the endpoint stored in the Bundle under
 * PARAM_ENDPOINT, and hands the result or the failure to the current listener. Both dispatch paths
 * share doDispatch, which stores the listener and the Bundle in fields. The shared pdpListener and
 * pdpErrorListener route each response back through those fields, so a later dispatch sends any
 * response still in flight to the new listener.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetMovieDetailsDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;

public class BoxSetMovieDetailsRequestDispatcher implements RequestDispatcher<BoxSetMovieDetailsDispatcherListener> {

    public static final String PARAM_ENDPOINT = "primaryEndpoint";

    private final RequestQueue requestQueue;

    private BoxSetMovieDetailsDispatcherListener listener = BoxSetMovieDetailsDispatcherListener.NO_OP;

    private final LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> pdpRequestFactory;

    private Bundle configuration;

    public BoxSetMovieDetailsRequestDispatcher(RequestQueue requestQueue,
                                               LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> pdpRequestFactory) {
        this.requestQueue = requestQueue;
        this.pdpRequestFactory = pdpRequestFactory;
    }

    @Override
    public void dispatchForced(final BoxSetMovieDetailsDispatcherListener listener, final Bundle bundle) {
        // cancelAll resets the listener to NO_OP, so it must run before doDispatch stores the new
        // listener, or the new listener would be discarded.
        cancelAll();
        doDispatch(listener, bundle, false);
    }

    @Override
    public void dispatch(final BoxSetMovieDetailsDispatcherListener listener, final Bundle bundle) {
        doDispatch(listener, bundle, true);
    }

    private void doDispatch(final BoxSetMovieDetailsDispatcherListener listener, final Bundle configuration, final boolean shouldReturnCache) {
        this.listener = listener;
        this.configuration = configuration;
        final String endpoint = configuration.getString(PARAM_ENDPOINT);
        // With no endpoint, no request is queued and the listener is never called.
        if (endpoint != null) {
            doPdpRequest(endpoint, shouldReturnCache);
        }
    }

    private void doPdpRequest(final String endpoint, final boolean shouldReturnCache) {
        clearFetchedInfo();
        final com.android.volley.Request<ProgrammeDetailsWrapperVO> request = pdpRequestFactory.createRequest(endpoint, pdpListener, pdpErrorListener);
        request.setShouldReturnCache(shouldReturnCache);
        requestQueue.add(request);
    }

    private void clearFetchedInfo() {

    }

    @Override
    public void cancelAll() {
        listener = BoxSetMovieDetailsDispatcherListener.NO_OP;
        // Cancels queued requests whose tag equals pdpListener; resetting the listener also
        // silences any response that still arrives.
        requestQueue.cancelAll(pdpListener);
    }

    protected void onMovieDetailsLoaded(final ProgrammeDetailsWrapperVO detailsWrapperVO) {
        listener.onMovieDetailsLoaded(detailsWrapperVO);
    }

    protected void onRequestFailed(final VolleyError error) {
        // Builds a fresh request for the same stored endpoint without queuing it, and hands it to
        // the listener with the error; configuration is the Bundle from the latest dispatch.
        listener.onDispatchError(error, pdpRequestFactory.createRequest(configuration.getString(PARAM_ENDPOINT), pdpListener, pdpErrorListener));
    }

    private final Response.Listener<ProgrammeDetailsWrapperVO> pdpListener = this::onMovieDetailsLoaded;

    private final Response.ErrorListener pdpErrorListener = error -> {
        onRequestFailed(error);
    };

}

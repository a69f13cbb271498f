/*
 * Makes sure a box-set entitlement taken from the Bundle has its list of seasons, and reports the
 * entitlement to the listener. When the list is missing, it fetches it from the content's
 * entitlement URL. doDispatch either finishes at once or queues one request.
 * onEntitlementDataLoaded merges a fetched list into the stored entitlement and calls the
 * listener; the error listener takes the same path with no data.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetEntitlementDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;

public class BoxSetSeasonListRequestDispatcher implements RequestDispatcher<BoxSetEntitlementDispatcherListener> {

    public static final String PARAM_PRE_FETCHED_ENTITLEMENT = "entitlement";

    private final RequestQueue requestQueue;

    private BoxSetEntitlementDispatcherListener listener = BoxSetEntitlementDispatcherListener.NO_OP;

    private final LegacyGetRequestFactory<EntitlementContentVO> entitlementRequestFactory;

    private EntitlementVO entitlement;

    public BoxSetSeasonListRequestDispatcher(RequestQueue requestQueue, LegacyGetRequestFactory<EntitlementContentVO> entitlementRequestFactory) {
        this.requestQueue = requestQueue;
        this.entitlementRequestFactory = entitlementRequestFactory;
    }

    @Override
    public void dispatchForced(final BoxSetEntitlementDispatcherListener listener, final Bundle bundle) {
        // Order matters: cancelAll resets the listener to NO_OP, so the new listener must be
        // stored after it.
        cancelAll();
        doDispatch(listener, bundle, false);
    }

    @Override
    public void dispatch(final BoxSetEntitlementDispatcherListener listener, final Bundle bundle) {
        doDispatch(listener, bundle, true);
    }

    private void doDispatch(final BoxSetEntitlementDispatcherListener listener, final Bundle bundle, final boolean shouldReturnCache) {
        this.listener = listener;

        entitlement = bundle.getParcelable(PARAM_PRE_FETCHED_ENTITLEMENT);
        if (entitlement == null || entitlement.isEmpty()) {
            // With no entitlement or an empty one, the listener is called right away with the
            // stored value, which may be null.
            onEntitlementDataLoaded(null);
        } else if (entitlement.getContentVO().getContentsVO() == null
                || entitlement.getContentVO().getContentsVO().isEmpty()) {
            // The list is missing, so it is loaded from the URL on the entitlement's own content
            // rather than from a child item.
            final String entitlementUrl = entitlement.getContentVO().getEntitlementUrl();
            if (entitlementUrl != null) {
                final com.android.volley.Request<EntitlementContentVO> request = entitlementRequestFactory.createRequest(entitlementUrl, entitlementListener, entitlementErrorListener);
                request.setShouldReturnCache(shouldReturnCache);
                requestQueue.add(request);
            } else {
                this.onEntitlementDataLoaded(null);
            }
        } else {
            // The seasons are already present, so no request is made.
            this.listener.onBoxSetSeasonListDispatchFinished(entitlement);
        }
    }

    @Override
    public void cancelAll() {
        this.listener = BoxSetEntitlementDispatcherListener.NO_OP;
        requestQueue.cancelAll(entitlementListener);
    }

    protected void onEntitlementDataLoaded(final EntitlementContentVO entitlementContent) {
        if (entitlementContent != null) {
            // Only a successful response changes the entitlement, with the fetched list replacing
            // the content's list; the listener is called in every case.
            entitlement.getContentVO().setContentsVO(entitlementContent.getContentsVO());
        }
        listener.onBoxSetSeasonListDispatchFinished(entitlement);
    }

    private final Response.Listener<EntitlementContentVO> entitlementListener = new Response.Listener<EntitlementContentVO>() {
        @Override
        public void onResponse(final EntitlementContentVO result) {
            onEntitlementDataLoaded(result);
        }
    };

    private final Response.ErrorListener entitlementErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            // A failure is reported like a success with no new data, so the listener gets the
            // entitlement without its list rather than an error.
            onEntitlementDataLoaded(null);
        }
    };

}

/*
 * Each dispatch resets the collected details, the entitlement and the ignore flag. It then reads
 * the endpoint, prefetched details, a season index and prefetched entitlements from the Bundle.
 * Details and entitlement are each taken from prefetched data when available and requested
 * otherwise. Every arrival calls sync, which forwards both to the listener once the completion
 * rule holds. Both response listeners are shared fields, so cancelAll can cancel by them, and a
 * later dispatch redirects responses still in flight.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;

/**
 * Loads programme details and entitlement for one season in parallel. The listener is called only
 * once both are present, or once the entitlement is marked as not needed, or with the error of a
 * failed details request.
 */
public class BoxSetSeasonDetailsRequestDispatcher implements RequestDispatcher<BoxSetSeasonDetailsDispatcherListener> {

    private final RequestQueue requestQueue;

    private BoxSetSeasonDetailsDispatcherListener listener = BoxSetSeasonDetailsDispatcherListener.NO_OP;

    private final LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> pdpRequestFactory;
    private final LegacyGetRequestFactory<EntitlementContentVO> entitlementRequestFactory;

    private ProgrammeDetailsWrapperVO boxSetSeasonDetails;
    private EntitlementContentVO entitlementContent;

    private boolean isEntitlementIgnored;

    public BoxSetSeasonDetailsRequestDispatcher(RequestQueue requestQueue,
                                                LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> pdpRequestFactory,
                                                LegacyGetRequestFactory<EntitlementContentVO> entitlementRequestFactory) {
        this.requestQueue = requestQueue;
        this.pdpRequestFactory = pdpRequestFactory;
        this.entitlementRequestFactory = entitlementRequestFactory;
    }

    @Override
    public void dispatchForced(final BoxSetSeasonDetailsDispatcherListener listener, final Bundle bundle) {
        cancelAll();
        // cancelAll runs first because it sets the listener to NO_OP; reversing the order would
        // drop the new listener.
        doDispatch(listener, bundle, false);
    }

    @Override
    public void dispatch(final BoxSetSeasonDetailsDispatcherListener listener, final Bundle bundle) {
        doDispatch(listener, bundle, true);
    }

    private void doDispatch(final BoxSetSeasonDetailsDispatcherListener listener, final Bundle bundle, final boolean shouldReturnCache) {
        this.listener = listener;
        // Clearing these stops results from an earlier dispatch from satisfying sync for this one.
        this.boxSetSeasonDetails = null;
        this.entitlementContent = null;
        this.isEntitlementIgnored = false;
        final String endPoint = bundle.getString("primaryEndpoint");
        final ProgrammeDetailsWrapperVO prefetchData = bundle.getParcelable("prefetchData");
        // Bundle.getInt yields 0 when the key is missing, so the first entitlement item is used by
        // default.
        final int seasonAtLocation = bundle.getInt("lastPlayedSeasonNumber");
        final EntitlementVO entitlementVO = bundle.getParcelable("prefetchEntitlements");

        EntitlementContentVO entitlementContent = null;
        // The index must fall inside the list: with lastPlayedSeasonNumber 2, a list of three
        // items selects the third, while a list of two leaves entitlementContent null and the
        // entitlement is marked ignored below.
        if (entitlementVO != null && entitlementVO.getContentVO() != null
                && entitlementVO.getContentVO().getContentsVO() != null
                && entitlementVO.getContentVO().getContentsVO().size() > seasonAtLocation) {
            entitlementContent = entitlementVO.getContentVO().getContentsVO().get(seasonAtLocation);
        }

        final String entitlementUrl = entitlementContent == null ? null : entitlementContent.getEntitlementUrl();

        // Prefetched details take priority over the endpoint; with neither, the details stay null
        // and the listener is never called.
        if (prefetchData != null) {
            onPdPDataLoaded(prefetchData);
        } else if (endPoint != null) {
            final com.android.volley.Request<ProgrammeDetailsWrapperVO> request = pdpRequestFactory.createRequest(endPoint, pdpListener, pdpErrorListener);
            request.setShouldReturnCache(shouldReturnCache);
            requestQueue.add(request);
        }

        if (entitlementContent != null && entitlementContent.getContentsVO() != null && entitlementContent.getContentsVO().size() > 0) {
            // Details are handled first, so when both parts are prefetched this call completes
            // sync and calls the listener before doDispatch returns.
            onEntitlementDataLoaded(entitlementContent);
        } else if (entitlementUrl != null) {
            isEntitlementIgnored = false;
            final com.android.volley.Request<EntitlementContentVO> request = entitlementRequestFactory.createRequest(entitlementUrl, entitlementListener, entitlementErrorListener);
            request.setShouldReturnCache(shouldReturnCache);
            requestQueue.add(request);
        } else {
            // With no content or URL, the entitlement is treated as not needed, which lets sync
            // finish on the details alone with a null entitlement.
            isEntitlementIgnored = true;
            onEntitlementDataLoaded(null);
        }
    }

    @Override
    public void cancelAll() {
        this.listener = BoxSetSeasonDetailsDispatcherListener.NO_OP;
        // Requests tagged with pdpListener or entitlementListener are cancelled.
        requestQueue.cancelAll(pdpListener);
        requestQueue.cancelAll(entitlementListener);
    }

    private void onPdPDataLoaded(ProgrammeDetailsWrapperVO boxSetSeasonDetails) {
        this.boxSetSeasonDetails = boxSetSeasonDetails;
        sync();
    }

    private void onEntitlementDataLoaded(EntitlementContentVO entitlementContent) {
        this.entitlementContent = entitlementContent;
        sync();
    }

    private void sync() {
        // Runs on whichever load completes the pair, so the order in which the two requests return
        // does not matter.
        if (boxSetSeasonDetails != null && (entitlementContent != null || isEntitlementIgnored)) {
            listener.onBoxSetSeasonDispatchFinished(boxSetSeasonDetails, entitlementContent);
        }
    }

    private final Response.Listener<ProgrammeDetailsWrapperVO> pdpListener = this::onPdPDataLoaded;
    /**
     * A failed details request goes to the listener as an error, with no request to send again.
     */
    private final Response.ErrorListener pdpErrorListener = error -> listener.onDispatchError(error, null);
    private final Response.Listener<EntitlementContentVO> entitlementListener = this::onEntitlementDataLoaded;
    private final Response.ErrorListener entitlementErrorListener = error -> {
        // The flag is set before the null entitlement is stored, so that sync, run from
        // onEntitlementDataLoaded, can finish with the details alone.
        isEntitlementIgnored = true;
        onEntitlementDataLoaded(null);
    };

}

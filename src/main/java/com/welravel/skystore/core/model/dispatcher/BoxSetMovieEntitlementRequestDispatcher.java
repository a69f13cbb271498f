/*
 * Resolves the first entitlement item of a box-set movie taken from the Bundle and reports the
 * enriched EntitlementVO to the listener. When that item's child contents are not already present,
 * it loads them over the network. doDispatch picks one of three paths: use the prefetched
 * children, fetch from the item's URL, or finish at once with no new data. onEntitlementDataLoaded
 * writes each fetched list into the stored entitlement's content and may chain another fetch. The
 * entitlement field is therefore shared state that responses change until the chain ends.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetEntitlementDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.models.catalog.AssetType;

public class BoxSetMovieEntitlementRequestDispatcher implements RequestDispatcher<BoxSetEntitlementDispatcherListener> {

    public static final String PARAM_PRE_FETCHED_ENTITLEMENT = "entitlement";

    private final RequestQueue requestQueue;

    private BoxSetEntitlementDispatcherListener listener = BoxSetEntitlementDispatcherListener.NO_OP;

    private final LegacyGetRequestFactory<EntitlementContentVO> entitlementRequestFactory;

    private EntitlementVO entitlement;

    public BoxSetMovieEntitlementRequestDispatcher(RequestQueue requestQueue, LegacyGetRequestFactory<EntitlementContentVO> entitlementRequestFactory) {
        this.requestQueue = requestQueue;
        this.entitlementRequestFactory = entitlementRequestFactory;
    }

    @Override
    public void dispatchForced(final BoxSetEntitlementDispatcherListener listener, final Bundle bundle) {
        // Must come before doDispatch, because cancelAll sets the listener to NO_OP and would
        // otherwise discard the new one.
        cancelAll();
        doDispatch(listener, bundle, false);
    }

    @Override
    public void dispatch(final BoxSetEntitlementDispatcherListener listener, final Bundle bundle) {
        doDispatch(listener, bundle, true);
    }

    private void doDispatch(final BoxSetEntitlementDispatcherListener listener, final Bundle bundle, final boolean shouldReturnCache) {
        EntitlementContentVO entitlementContent = null;
        this.listener = listener;
        this.entitlement = bundle.getParcelable(PARAM_PRE_FETCHED_ENTITLEMENT);

        // Only the first content item is considered; a null entitlement or an empty list leaves
        // entitlementContent null, which leads to one of the later branches.
        if (entitlement != null && entitlement.getContentVO() != null
                && entitlement.getContentVO().getContentsVO() != null
                && !entitlement.getContentVO().getContentsVO().isEmpty()) {
            entitlementContent = entitlement.getContentVO().getContentsVO().get(0);
        }

        final String entitlementUrl = entitlementContent == null ? null : entitlementContent.getEntitlementUrl();

        if (entitlementContent != null && entitlementContent.getContentsVO() != null && entitlementContent.getContentsVO().size() > 0) {
            // The children are already present, so they are merged without a request, though a
            // Season as their first item still triggers a fetch.
            onEntitlementDataLoaded(entitlementContent);
        } else if (entitlementUrl != null) {
            final com.android.volley.Request<EntitlementContentVO> request = entitlementRequestFactory.createRequest(entitlementUrl, entitlementListener, entitlementErrorListener);
            request.setShouldReturnCache(shouldReturnCache);
            requestQueue.add(request);
        } else {
            // Nothing to load, so the listener receives the entitlement from the Bundle unchanged,
            // which may be null.
            this.onEntitlementDataLoaded(null);
        }
    }

    @Override
    public void cancelAll() {
        this.listener = BoxSetEntitlementDispatcherListener.NO_OP;
        requestQueue.cancelAll(entitlementListener);
    }

    protected void onEntitlementDataLoaded(final EntitlementContentVO entitlementContent) {
        if (entitlementContent != null) {
            // Replaces the top-level content list with the fetched one, so after a chain the
            // entitlement holds the deepest level loaded. For example, a Season response whose
            // first item is not a Season ends the chain with that response's list in place.
            entitlement.getContentVO().setContentsVO(entitlementContent.getContentsVO());
            // A Season as the first item means another level must be loaded. That fetch always
            // bypasses the cache, and the listener is called only when a later response ends the
            // chain, or at once when the Season has no URL.
            if (entitlementContent.getContentsVO() != null && !entitlementContent.getContentsVO().isEmpty()
                    && entitlementContent.getContentsVO().get(0).getAssetType() == AssetType.Season) {
                final String entitlementUrl = entitlementContent.getContentsVO().get(0).getEntitlementUrl();

                if (entitlementUrl != null) {
                    final com.android.volley.Request<EntitlementContentVO> request = entitlementRequestFactory.createRequest(entitlementUrl, entitlementListener, entitlementErrorListener);
                    request.setShouldReturnCache(false);
                    requestQueue.add(request);

                    return;
                }
            }
        }
        listener.onBoxSetSeasonListDispatchFinished(entitlement);
    }

    private final Response.Listener<EntitlementContentVO> entitlementListener = this::onEntitlementDataLoaded;

    private final Response.ErrorListener entitlementErrorListener = error -> {
        // A failed fetch is treated as no new data, so the listener still receives the entitlement
        // as merged so far rather than an error.
        onEntitlementDataLoaded(null);
    };

}

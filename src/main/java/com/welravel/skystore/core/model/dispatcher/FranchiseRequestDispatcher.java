/*
 * Loads one franchise from an endpoint read out of a Bundle and reports it, or an error with a
 * ready retry request, to a FranchiseDispatcherListener. Each dispatch cancels the previous
 * request, clears the stored result and success flag, then queues a GET with URL parameters added.
 * The endpoint, result and success flag are fields read by the response and error callbacks, so
 * only the latest dispatch's state is used.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.dispatcher.listener.FranchiseDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.UrlParameterAdder;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;

public class FranchiseRequestDispatcher implements RequestDispatcher<FranchiseDispatcherListener> {

    private static final String PARAM_FRANCHISE_ENDPOINT = "paramFranchiseEndpoint";

    private final RequestQueue requestQueue;
    private final UrlParameterAdder urlParameterAdder;
    /**
     * Starts as NO_OP and returns to it on cancelAll, so callbacks that arrive after cancelling
     * reach no one.
     */
    private FranchiseDispatcherListener franchiseDispatcherListener = FranchiseDispatcherListener.NO_OP;
    private String catalogEndpoint;
    private FranchiseVO franchiseData;
    private final Response.Listener<FranchiseVO> catalogListener = new Response.Listener<FranchiseVO>() {
        @Override
        public void onResponse(FranchiseVO response) {
            onCatalogItemsLoaded(response);
        }
    };
    private final Response.ErrorListener catalogErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onCatalogError(error);
        }
    };
    private final LegacyGetRequestFactory<FranchiseVO> catalogRequestFactory;
    /**
     * Set once a non-null result is delivered; later errors for the same dispatch are then not
     * reported.
     */
    private boolean success;
    private Response.Listener<MaintenanceInfo> maintenanceListener = new Response.Listener<MaintenanceInfo>() {
        @Override
        public void onResponse(MaintenanceInfo response) {
            franchiseDispatcherListener.onMaintenancePage(response);
        }
    };
    private Response.ErrorListener maintenanceErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            franchiseDispatcherListener.onMaintenancePage(null);
        }
    };

    public FranchiseRequestDispatcher(RequestQueue requestQueue, LegacyGetRequestFactory<FranchiseVO> catalogRequestFactory, UrlParameterAdder urlParameterAdder) {
        this.requestQueue = requestQueue;
        this.catalogRequestFactory = catalogRequestFactory;
        this.urlParameterAdder = urlParameterAdder;
    }

    @Override
    public void dispatchForced(FranchiseDispatcherListener listener, Bundle params) {
        // Behaves exactly like dispatch.
        dispatch(listener, params);
    }

    @Override
    public void dispatch(FranchiseDispatcherListener listener, Bundle params) {
        // Cancelling first keeps a response from the previous endpoint from being delivered after
        // the fields are reset.
        requestQueue.cancelAll(catalogListener);
        clearCatalogInstanceData();
        this.franchiseDispatcherListener = listener;

        dispatchCatalog(params.getString(PARAM_FRANCHISE_ENDPOINT));
    }

    private void clearCatalogInstanceData() {
        success = false;
        franchiseData = null;
    }

    private void dispatchCatalog(String urlEndpoint) {
        this.catalogEndpoint = urlEndpoint;
        // A missing endpoint is reported straight away as a new VolleyError with no retry request,
        // and nothing is queued.
        if (urlEndpoint == null) {
            franchiseDispatcherListener.onDispatchError(new VolleyError(), null);
            return;
        }

        requestQueue.add(catalogRequestFactory.createRequest(
                urlParameterAdder.addParamsToEndpoint(urlEndpoint),
                catalogListener,
                catalogErrorListener));
    }

    @Override
    public void cancelAll() {
        franchiseDispatcherListener = FranchiseDispatcherListener.NO_OP;

        requestQueue.cancelAll(catalogListener);
    }

    void onCatalogItemsLoaded(FranchiseVO data) {
        franchiseData = data;

        syncData();
    }

    private void syncData() {
        // A null response is reported neither as success nor as error.
        if (franchiseData != null) {
            success = true;
            // The stored self link is the endpoint as given, without the parameters added for the
            // request.
            franchiseData.setSelfHref(catalogEndpoint);
            franchiseDispatcherListener.onFranchiseDispatchFinished(franchiseData);
        }
    }

    void onCatalogError(VolleyError error) {
        if (!success) {
            // The retry request targets the same endpoint with parameters added again, but it is
            // handed to the listener rather than queued.
            franchiseDispatcherListener.onDispatchError(error,
                    catalogRequestFactory.createRequest(
                            urlParameterAdder.addParamsToEndpoint(catalogEndpoint),
                            catalogListener,
                            catalogErrorListener));
        }
    }
}

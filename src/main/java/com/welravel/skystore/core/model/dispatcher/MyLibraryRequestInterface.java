/*
 * Contract for loading library catalog items keyed by a request's self href: queuing a request
 * with optional saving of the result, returning stored data, building a retry request with the
 * same listeners, cancelling by href, and turning responses or errors, including whether an error
 * came from cache, into CatalogDispatcherListener calls.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.dispatcher.listener.CatalogDispatcherListener;
import com.welravel.skystore.core.model.vo.client.CatalogItemVO;

import java.util.List;

public interface MyLibraryRequestInterface {
    List<CatalogItemVO> getData(String requestSelfHref);

    void addRequest(final String requestSelfHref,
                           Response.Listener<List<CatalogItemVO>> listener,
                           Response.ErrorListener errorListener, boolean saveData);

    void onResponse(List<CatalogItemVO> response, boolean saveData,
                    String requestSelfHref,
                    CatalogDispatcherListener catalogDispatcherListener);

    com.android.volley.Request<List<CatalogItemVO>> retry(final String requestSelfHref,
                       Response.Listener<List<CatalogItemVO>> listener,
                       Response.ErrorListener errorListener);

    void cancelAll(String requestSelfHref);

    void onErrorResponse(VolleyError error, boolean saveData,
                         boolean fromCache, String requestSelfHref,
                         com.android.volley.Request<List<CatalogItemVO>> originalRequest,
                         CatalogDispatcherListener catalogDispatcherListener);
}

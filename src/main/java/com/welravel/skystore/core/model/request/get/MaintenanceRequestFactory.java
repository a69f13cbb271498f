/*
 * Holds the header provider, cache strategy and parser for maintenance requests and builds a new
 * MaintenancePageGetRequest on each call. Each request built here shares the same parser and cache
 * strategy instances.
 */
package com.welravel.skystore.core.model.request.get;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;
import com.welravel.skystore.core.util.MaintenancePageXMLParser;

public class MaintenanceRequestFactory implements LegacyGetRequestFactory<MaintenanceInfo> {

    private final HeaderProvider headerProvider;
    private final CacheStrategy cacheStrategy;
    private final MaintenancePageXMLParser parser;

    public MaintenanceRequestFactory(HeaderProvider headerProvider, CacheStrategy cacheStrategy, MaintenancePageXMLParser parser) {
        this.headerProvider = headerProvider;
        this.cacheStrategy = cacheStrategy;
        this.parser = parser;
    }

    @Override
    public Request<MaintenanceInfo> createRequest(String endpointURL, Response.Listener<MaintenanceInfo> listener,
                                                          Response.ErrorListener errorListener) {
        // The same parser instance is handed to every request this factory creates.
        return new MaintenancePageGetRequest(endpointURL, listener, errorListener, headerProvider, cacheStrategy, parser);
    }
}

/*
 * Builds Volley GET requests whose responses are parsed into ServerTemplateObject, and
 * TemplateRequest uses them. The mapper, header provider and cache strategy are fixed at
 * construction and shared by every request the factory creates. createRequest passes them to a new
 * SkyGetRequest, along with the URL and both listeners.
 */
package com.welravel.skystore.core.phenix.model.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.SkyGetRequest;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.core.phenix.model.vo.ServerTemplateObject;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TemplateRequestFactory implements GetRequestFactory<ServerTemplateObject> {
    private final ObjectMapper mapper;
    private final HeaderProvider headerProvider;
    private final CacheStrategy cacheStrategy;

    public TemplateRequestFactory(ObjectMapper mapper, CacheStrategy cacheStrategy, HeaderProvider headerProvider) {
        this.mapper = mapper;
        this.cacheStrategy = cacheStrategy;
        this.headerProvider = headerProvider;
    }

    @Override
    public Request<ServerTemplateObject> createRequest(String url,
                                                       Response.Listener<ServerTemplateObject> listener,
                                                       Response.ErrorListener errorListener) {
        // The request is only built here, not queued. TemplateRequest.send sets its tag and adds
        // it to the RequestQueue itself.
        return new SkyGetRequest<>(url,
                                   ServerTemplateObject.class,
                                   mapper,
                                   listener,
                                   errorListener,
                                   headerProvider,
                                   cacheStrategy);
    }
}

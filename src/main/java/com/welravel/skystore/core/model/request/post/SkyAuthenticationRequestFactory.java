/*
 * Builds SkyAuthenticationRequest instances for callers that only know the PostRequestFactory
 * interface. It passes in the object mapper and header provider stored at construction, so every
 * request built by one factory shares those two objects.
 */
package com.welravel.skystore.core.model.request.post;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.model.vo.server.signin.ServerAuthenticateRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SkyAuthenticationRequestFactory implements PostRequestFactory<ServerAuthenticateRequest, String> {

    private final HeaderProvider headerProvider;
    private final ObjectMapper objMapper;

    public SkyAuthenticationRequestFactory(ObjectMapper objMapper, HeaderProvider headerProvider) {
        this.objMapper = objMapper;
        this.headerProvider = headerProvider;
    }

    @Override
    public void setSignatureCheckingRequests(String uri) {
    }

    @Override
    public Request<String> createRequest(String url,
                                         int rawValue,
                                         ServerAuthenticateRequest requestBody,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener) {
        // rawValue is passed through as the Volley HTTP method code, e.g. Request.Method.POST; the
        // listener of the built request receives the Set-Cookie string.
        return new SkyAuthenticationRequest(objMapper, url, rawValue, requestBody, listener, errorListener, headerProvider);
    }
}

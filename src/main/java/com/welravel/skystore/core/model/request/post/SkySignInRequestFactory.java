/*
 * Builds SkySignInRequest instances through the PostRequestFactory interface, passing in the
 * object mapper and header provider stored at construction. The listener of a built request sees
 * only replies that carry an access token. Its error listener receives the SignInError or
 * ParseError produced by the request.
 */
package com.welravel.skystore.core.model.request.post;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.model.vo.server.signin.ServerSignInRequest;
import com.welravel.skystore.core.model.vo.server.signin.ServerSignInResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SkySignInRequestFactory implements PostRequestFactory<ServerSignInRequest, ServerSignInResponse> {

    private final HeaderProvider headerProvider;
    private final ObjectMapper objMapper;

    public SkySignInRequestFactory(ObjectMapper objMapper, HeaderProvider headerProvider) {
        this.objMapper = objMapper;
        this.headerProvider = headerProvider;
    }

    @Override
    public void setSignatureCheckingRequests(String uri) {
    }

    @Override
    public Request<ServerSignInResponse> createRequest(String url,
                                                       int rawValue,
                                                       ServerSignInRequest requestBody,
                                                       Response.Listener<ServerSignInResponse> listener,
                                                       Response.ErrorListener errorListener) {
        // rawValue becomes the request's HTTP method code, e.g. Request.Method.POST.
        return new SkySignInRequest(objMapper, url, rawValue, requestBody, listener, errorListener, headerProvider);
    }
}

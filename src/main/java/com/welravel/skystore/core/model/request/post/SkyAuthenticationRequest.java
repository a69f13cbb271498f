/*
 * Posts a ServerAuthenticateRequest body and hands the listener the response's Set-Cookie header
 * value as the result, instead of decoding a body.
 */
package com.welravel.skystore.core.model.request.post;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.SkyPostRequest;
import com.welravel.skystore.core.model.vo.server.signin.ServerAuthenticateRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SkyAuthenticationRequest extends SkyPostRequest<ServerAuthenticateRequest, String> {

    public SkyAuthenticationRequest(ObjectMapper objMapper, String url, int method, ServerAuthenticateRequest body, Response.Listener<String> listener, Response.ErrorListener errorListener, HeaderProvider headerProvider) {
        super(objMapper, String.class, url, method, body, listener, errorListener, headerProvider);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is ignored, and if the header is absent the listener receives null. Cache
        // metadata is still parsed from the headers, so the result gets the same cache entry as
        // any other Volley response.
        return Response.success(response.headers.get("Set-Cookie"), HttpHeaderParser.parseCacheHeaders(response));
    }
}

/*
 * Posts a token wrapped in AuthenticationRequestDto and yields the reply's Set-Cookie header value
 * instead of a parsed body. Headers, JSON body serialization, retry policy and error logging all
 * come from SkyPostRequest.
 */
package com.welravel.skystore.comms.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.models.authentication.AuthenticationRequestDto;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SkyAuthenticationRequest extends SkyPostRequest<AuthenticationRequestDto, String> {

    public SkyAuthenticationRequest(ObjectMapper objectMapper,
                                    HeaderProvider headerProvider,
                                    String baseUrl,
                                    String token,
                                    Response.Listener<String> listener,
                                    Response.ErrorListener errorListener) {
        super(objectMapper, String.class, baseUrl, Method.POST, new AuthenticationRequestDto(token), listener, errorListener, headerProvider);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is never read, so the String.class response type goes unused; if the reply has
        // no Set-Cookie header, the listener receives null.
        return Response.success(response.headers.get("Set-Cookie"), HttpHeaderParser.parseCacheHeaders(response));
    }
}

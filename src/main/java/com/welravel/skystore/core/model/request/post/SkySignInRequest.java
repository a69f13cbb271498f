/*
 * Posts a sign-in body and decodes the reply into a ServerSignInResponse, treating any parsed
 * reply without an access token as a failure. Both the success and the error paths decode the body
 * with the same mapper. An error listener therefore gets a SignInError holding the parsed reply
 * whether the server answered with a success or an error status, and a ParseError when decoding
 * fails.
 */
package com.welravel.skystore.core.model.request.post;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.SkyPostRequest;
import com.welravel.skystore.core.model.vo.server.signin.ServerSignInRequest;
import com.welravel.skystore.core.model.vo.server.signin.ServerSignInResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class SkySignInRequest extends SkyPostRequest<ServerSignInRequest, ServerSignInResponse> {

    public SkySignInRequest(ObjectMapper objMapper, String url, int method, ServerSignInRequest body, Response.Listener<ServerSignInResponse> listener, Response.ErrorListener errorListener, HeaderProvider headerProvider) {
        super(objMapper, ServerSignInResponse.class, url, method, body, listener, errorListener, headerProvider);
    }

    @Override
    protected Response<ServerSignInResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ServerSignInResponse> result;
        try {
            ServerSignInResponse respObj = parseResponseBody(response);
            // A reply can parse cleanly and still be a rejected sign-in; e.g. a 200 body with no
            // access token goes to the error listener as a SignInError.
            if (respObj.getAccessToken() == null) {
                result = Response.error(new SignInError(response, respObj));
            } else {
                result = Response.success(respObj, HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    private ServerSignInResponse parseResponseBody(NetworkResponse response) throws IOException {
        return objMapper.readValue(response.data, responseClass);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError e) {
        // With no response there is no body to decode, e.g. after a timeout or a lost connection,
        // so the original error is returned unchanged.
        if (e.networkResponse == null) {
            return e;
        }
        try {
            ServerSignInResponse respObj = objMapper.readValue(e.networkResponse.data, responseClass);
            return new SignInError(e.networkResponse, respObj);
        } catch (IOException ex) {
            return new ParseError(ex);
        }
    }

}

/*
 * Runs a Volley GET whose JSON body Jackson reads into the server class and a converter then turns
 * into the client type. The constructor fixes the retry policy and logs the header names, so the
 * header provider must already be set when the headers are first read. Parsing runs in
 * parseNetworkResponse and yields either a success that carries the cache entry chosen by the
 * cache strategy, or a ParseError. Errors are logged in deliverError before the base class passes
 * them to the error listener.
 */
package com.welravel.skystore.core.model.request.get;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.TimeoutHelper;
import com.welravel.skystore.core.model.converter.Converter;
import com.welravel.skystore.support.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class LegacySkyGetRequest<F,T> extends JsonRequest<T> {

    private static final String TAG = "SKY-NET";

    private final ObjectMapper objMapper;
    private final Converter<F, T> converter;
    private final Class<F> serverVOclass;
    private final HeaderProvider headerProvider;
    private final CacheStrategy cacheStrategy;

    public LegacySkyGetRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
                               ObjectMapper objMapper, Converter<F, T> converter, Class<F> serverVOclass,
                               HeaderProvider headerProvider, CacheStrategy cacheStrategy) {

        // A GET sends no body, so the request body passed to JsonRequest is null.
        super(com.android.volley.Request.Method.GET, url, null, listener, errorListener);
        this.cacheStrategy = cacheStrategy;
        // The listener doubles as the request tag, so every request made for one listener can be
        // cancelled together by that tag.
        setTag(listener);
        this.objMapper = objMapper;
        this.converter = converter;
        this.serverVOclass = serverVOclass;
        this.headerProvider = headerProvider;
        // One retry and a backoff multiplier of 0 give at most two attempts, each with the same
        // default timeout.
        setRetryPolicy(new DefaultRetryPolicy(TimeoutHelper.getDefaultHttpTimeout(), 1, 0f));
        try {
            // getHeaders reads headerProvider, so this call must stay below the field assignments.
            // An AuthFailureError here is only logged, and the request is still built.
            final String headers = getHeaders() == null ? "" : getHeaders().keySet().toString();
            Log.v(TAG, String.format("New request for GET url: %1$s, Headers: %2$s", getUrl(), headers));
        } catch (AuthFailureError e) {
            Log.e(TAG, "Authentication error", e);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The converter also receives the response headers. Any exception from Jackson, the
            // converter or the cache strategy falls into the catch below.
            T parsedObj = converter.convertFromServerVO(objMapper.readValue(response.data, serverVOclass), response.headers);
            return Response.success(parsedObj, cacheStrategy.cacheEntryFor(response));
        } catch (Exception e) {
            Log.e(TAG, "Error parsing response",e);
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    private void LogBody(String TAG, String title, byte[] data) {
        final String string = new String(data);
        // Splits the body on CRLF. A 2500-character line is then logged as pieces of 1024, 1024
        // and 452 characters.
        String [] split = string.split("\r\n");
        int maxLogSize = 1024;
        Log.d(TAG, title);
        for (String s : split) {
            // Log each line in chunks of at most maxLogSize characters
            for (int start = 0; start < s.length(); start += maxLogSize) {
                int end = start + maxLogSize;
                end = end > s.length() ? s.length() : end;
                Log.d(TAG, s.substring(start, end));
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headerProvider.getHeaders(this);
    }

    @Override
    public void deliverError(VolleyError error) {
        // When the error has a message, that message is logged. Otherwise the status code is
        // logged, but only if a network response came back.
        if (error.getMessage() != null) {
            Log.w(TAG, String.format("deliver error: %s", error.getMessage()));
        } else if(error.networkResponse != null){
            Log.w(TAG, String.format("Error for GET url: %1$s Server returned: %2$d", getUrl(), error.networkResponse.statusCode));
        }
        // The base class hands the error to the error listener given in the constructor.
        super.deliverError(error);
    }
}

/*
 * GET request that deserializes the response body into a fixed class with a caller-supplied
 * ObjectMapper and builds its cache entry through a CacheStrategy. Headers come from a
 * HeaderProvider both when the constructor logs and when Volley sends, and failures are logged
 * before they reach the error listener. Unlike SkyGenericRequest, it holds no static state, and
 * the caller adds it to a queue.
 */
package com.welravel.skystore.comms.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.support.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class SkyGetRequest<DTO> extends JsonRequest<DTO> {

    private final Class<DTO> serverDTOclass;
    private final ObjectMapper objMapper;
    private final CacheStrategy cacheStrategy;
    private final HeaderProvider headerProvider;
    /**
     * A null body makes JsonRequest send no payload.
     */
    private static final String EMPTY_REQUEST_BODY = null;


    public SkyGetRequest(String url, Class<DTO> serverDTOclass, ObjectMapper objectMapper, Response.Listener<DTO> responseListener, Response.ErrorListener errorListener, HeaderProvider headerProvider, CacheStrategy cacheStrategy) {
        super(Method.GET, url, EMPTY_REQUEST_BODY, responseListener, errorListener);
        this.cacheStrategy = cacheStrategy;
        // Tagging with the listener lets callers cancel that listener's pending requests with
        // RequestQueue.cancelAll(listener).
        setTag(responseListener);
        objMapper = objectMapper;
        this.serverDTOclass = serverDTOclass;
        this.headerProvider = headerProvider;
        // A multiplier of 0 keeps each retry at the same 20000 ms timeout.
        setRetryPolicy(new DefaultRetryPolicy(TimeoutHelper.getDefaultHttpTimeout(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));

        try {
            // The header provider must be non-null here, because getHeaders dereferences it
            // without a check.
            Log.v("SKY-NET", String.format("New request for GET url: %1$s, Headers: %2$s", getUrl(), getHeaders() == null ? "" : getHeaders().keySet().toString()));
        } catch (AuthFailureError e){
            Log.e("SKY-NET", "Authentication error", e);
        }
    }

    @Override
    protected Response<DTO> parseNetworkResponse(NetworkResponse response) {
        try {
            // Jackson maps the raw bytes onto serverDTOclass; any exception from parsing or from
            // cacheEntryFor becomes a ParseError for the error listener.
            return Response.success(objMapper.readValue(response.data, serverDTOclass),
                    cacheStrategy.cacheEntryFor(response));
        } catch (Exception e) {
            Log.e("SKY-NET", "Error parsing response", e);
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    private void LogBody(String TAG, String message,byte[] data){
        final String str = new String(data);
        String[] backUpStr = str.split("\r\n");
        Log.d(TAG,message);
        for (String eachLine: backUpStr) {
            // Log out at most 1024 chars at a time.
            int maxLogSize = 1024;
            for(int start = 0; start < eachLine.length(); start += maxLogSize) {
                int end = start + maxLogSize;
                if(end < eachLine.length()){
                    Log.d(TAG, eachLine.substring(start, end));
                }else {
                    Log.d(TAG, eachLine.substring(start, eachLine.length()));
                }
            }
        }

    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headerProvider.getHeaders(this);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Logs the message when there is one, otherwise the HTTP status; an error with neither is
        // passed on without being logged.
        if(error.getMessage() != null) {
            Log.w("SKY-NET", String.format("deliver error: %s",error.getMessage()));
        }else if (error.networkResponse != null){
            Log.w("SKY-NET", String.format("Error for GET url: %1$s Server returned: %2$d", getUrl(),error.networkResponse.statusCode));
        }
        // The super call hands the error to the error listener; without it, callers would get no
        // callback.
        super.deliverError(error);
    }

}

/*
 * Runs a Volley GET for a maintenance page and turns the raw response bytes into MaintenanceInfo
 * through the supplied parser. It extends Request directly, not JsonRequest, so it keeps its own
 * success listener and delivers through it in deliverResponse. Like the JSON request, it tags
 * itself with the listener, uses one retry with a fixed timeout, logs its header names on
 * construction, and asks the cache strategy for the cache entry of each successful parse.
 */
package com.welravel.skystore.core.model.request.get;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.TimeoutHelper;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;
import com.welravel.skystore.core.util.MaintenancePageXMLParser;
import com.welravel.skystore.support.util.Log;

import java.util.Map;

public class MaintenancePageGetRequest extends Request<MaintenanceInfo> {

    private static final String TAG = "SKY-NET";

    /**
     * The base Request keeps only the error listener, so the success listener is stored here for
     * deliverResponse.
     */
    private Response.Listener<MaintenanceInfo> mListener;
    private MaintenancePageXMLParser mParser;
    private final HeaderProvider headerProvider;
    private final CacheStrategy cacheStrategy;

    public MaintenancePageGetRequest(String url, Response.Listener<MaintenanceInfo> listener, Response.ErrorListener errorListener,
                                     HeaderProvider headerProvider, CacheStrategy cacheStrategy, MaintenancePageXMLParser parser) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        this.cacheStrategy = cacheStrategy;
        this.mParser = parser;
        setTag(listener);
        this.headerProvider = headerProvider;
        // One retry with a backoff multiplier of 0 keeps the timeout the same on both attempts.
        setRetryPolicy(new DefaultRetryPolicy(TimeoutHelper.getDefaultHttpTimeout(), 1, 0f));
        try {
            // headerProvider is assigned above, because getHeaders depends on it.
            final String headers = getHeaders() == null ? "" : getHeaders().keySet().toString();
            Log.i(TAG, String.format("New request for GET url: %1$s, Headers: %2$s", getUrl(), headers));
        } catch (AuthFailureError e) {
            Log.e(TAG, "Authentication error", e);
        }
    }

    @Override
    protected Response<MaintenanceInfo> parseNetworkResponse(NetworkResponse response) {
        Log.i(TAG, String.format("Parsing response for GET url: %s", getUrl()));

        try {
            // Any parser or cache-strategy exception becomes a ParseError without being logged
            // here. deliverError logs it later.
            return Response.success(mParser.parseMaintenancePage(response.data), cacheStrategy.cacheEntryFor(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(MaintenanceInfo response) {
        // Volley calls this with the result of a successful parse.
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headerProvider.getHeaders(this);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The whole throwable is logged when it has a message. Otherwise the status code is
        // logged, if a response arrived.
        if (error.getMessage() != null) {
            Log.w(TAG, "Maintenance error", error);
        } else if(error.networkResponse != null) {
            Log.w(TAG, String.format("Error for GET url: %1$s\nServer returned: %2$d", getUrl(), error.networkResponse.statusCode));
        }
        super.deliverError(error);
    }
}

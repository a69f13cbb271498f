/*
 * Sends a GET request built by a LegacyGetRequestFactory with a caller-chosen timeout, and can
 * replace any error with a fixed fallback value delivered as a normal response.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.BadUrlError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.UrlParameterAdder;

public class TimedRequest<T> implements Request {

    /**
     * When non-null, every error, including a null URL, reaches the success listener as this
     * value, and the error listener is not called.
     */
    private final T valueOnError;
    private final int timeoutMs;
    private final String url;
    private final LegacyGetRequestFactory<?> requestFactory;
    private com.android.volley.Request request;

    /**
     * Rebuilt on each send so it closes over that call's listeners.
     */
    Response.ErrorListener internalErrorListener ;

    public TimedRequest(LegacyGetRequestFactory<T> requestFactory, String url, int timeoutMs, T valueOnError) {
        this.requestFactory = requestFactory;
        this.timeoutMs = timeoutMs;
        this.url = url;
        this.valueOnError = valueOnError;
    }

    @Override
    public void send(RequestQueue requestQueue, final Response.Listener listener, final Response.ErrorListener errorListener, Object tag, UrlParameterAdder
            urlParameterAdder) {
        internalErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (valueOnError != null) {
                    listener.onResponse(valueOnError);
                } else {
                    errorListener.onErrorResponse(error);
                }
            }
        };

        // A null URL fails at once without queuing anything, so getVolleyRequest keeps whatever an
        // earlier send stored, or null.
        if (url == null) {
            internalErrorListener.onErrorResponse(new BadUrlError());
            return;
        }

        final String urlWithParams = urlParameterAdder == null ? url : urlParameterAdder.addParamsToEndpoint(url);

        request = requestFactory.createRequest(urlWithParams, listener, internalErrorListener);
        // timeoutMs is the initial timeout; Volley's default retry count and backoff multiplier
        // decide how many retries follow and how the timeout grows on each one.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        // The tag lets callers cancel this request through RequestQueue.cancelAll(tag).
        request.setTag(tag);
        requestQueue.add(request);
    }

    @Override
    public void send(RequestQueue requestQueue, final Response.Listener listener, final Response.ErrorListener errorListener, Object tag) {
        // Sends with the URL unchanged, since the parameter adder is null.
        send(requestQueue, listener, errorListener, tag, null);
    }

    @Override
    public com.android.volley.Request getVolleyRequest() {
        return request;
    }

}

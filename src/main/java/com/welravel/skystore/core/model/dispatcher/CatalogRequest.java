/*
 * Adapts a LegacyGetRequestFactory to the dispatcher's Request interface. send builds a Volley
 * request for the URL, tags it and queues it, routing errors through a wrapper listener. A null
 * URL never reaches the queue: the error listener is called synchronously with a BadUrlError.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.BadUrlError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.UrlParameterAdder;

public class CatalogRequest<T> implements Request {

    com.android.volley.Request volleyRequest;
    Response.ErrorListener internalErrorListener;

    private LegacyGetRequestFactory<T> factory;
    private String url;

    public CatalogRequest(LegacyGetRequestFactory<T> factory, String url) {
        this.factory = factory;
        this.url = url;
    }

    @Override
    public void send(RequestQueue requestQueue, Response.Listener listener, final Response.ErrorListener errorListener, Object tag, UrlParameterAdder parameterAdder) {
        if (url == null) {
            setValueOnError(errorListener, new BadUrlError());
        } else {
            // Kept in a field so the same wrapper instance stays referenced for as long as the
            // request exists.
            this.internalErrorListener = error -> {
                setValueOnError(errorListener, error);
            };
            this.volleyRequest = factory.createRequest(url, listener, internalErrorListener);
            // The tag lets the caller cancel this request through the queue's tag-based
            // cancellation.
            this.volleyRequest.setTag(tag);
            requestQueue.add(volleyRequest);
        }
    }

    @Override
    public void send(RequestQueue requestQueue, Response.Listener listener, Response.ErrorListener errorListener, Object tag) {
        send(requestQueue, listener, errorListener, tag, null);
    }

    private void setValueOnError(Response.ErrorListener errorListener, VolleyError error) {
        errorListener.onErrorResponse(error);
    }


    /**
     * Returns null until send has been called with a non-null URL. It also stays null after a
     * BadUrlError.
     */
    public com.android.volley.Request getVolleyRequest() {
        return volleyRequest;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Sends one HTTP request for a fixed URL through a Volley RequestQueue, and uses a
 * TemplateRequestFactory to build the actual Volley request. The five-argument send appends URL
 * parameters when an adder is given and wraps the caller's error listener. It then tags the built
 * request, marks it to return cached data and queues it. The four-argument send delegates with no
 * adder. The created Volley request is kept so that getVolleyRequest can hand it out afterwards.
 */
package com.welravel.skystore.core.phenix.model.request;

import com.android.volley.BadUrlError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.dispatcher.Request;
import com.welravel.skystore.core.model.url.UrlParameterAdder;

public class TemplateRequest<T> implements Request {
    Response.ErrorListener internalErrorListener;
    private String url;
    private TemplateRequestFactory factory;
    com.android.volley.Request volleyRequest;

    public TemplateRequest(TemplateRequestFactory factory, String url) {
        this.factory = factory;
        this.url = url;
    }

    @Override
    public void send(RequestQueue queue,
                     Response.Listener listener,
                     Response.ErrorListener errorListener,
                     Object tag,
                     UrlParameterAdder urlParameterAdder) {
        // A null URL is reported straight to errorListener as a BadUrlError. Nothing is queued,
        // and volleyRequest keeps whatever it held before.
        if (url == null) {
            setValueOnError(listener, errorListener, new BadUrlError());
        } else {
            internalErrorListener = error -> setValueOnError(listener, errorListener, error);
            String fullUrl = url;
            if (urlParameterAdder != null) fullUrl = urlParameterAdder.addParamsToEndpoint(url);
            volleyRequest = factory.createRequest(fullUrl, listener, internalErrorListener);
            volleyRequest.setTag(tag);
            volleyRequest.setShouldReturnCache(true);
            queue.add(volleyRequest);
        }
    }

    @Override
    public void send(RequestQueue queue,
                     Response.Listener listener,
                     Response.ErrorListener errorListener,
                     Object tag) {
        send(queue, listener, errorListener, tag, null);
    }

    private void setValueOnError(Response.Listener listener, Response.ErrorListener errorListener,
                                 VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public com.android.volley.Request getVolleyRequest() {
        return volleyRequest;
    }
}

/*
 * A sendable request: send builds and queues a Volley request with listeners and a tag, optionally
 * passing the URL through a parameter adder.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.welravel.skystore.core.model.url.UrlParameterAdder;

public interface Request {
    com.android.volley.Request getVolleyRequest();

    void send(RequestQueue requestQueue, Response.Listener listener, Response.ErrorListener errorListener, Object tag, UrlParameterAdder urlParameterAdder);

    void send(RequestQueue requestQueue, Response.Listener listener, Response.ErrorListener errorListener, Object tag);
}

/*
 * Runs a GetCatalogPage command in place of a bare Volley request and bridges its callbacks to
 * Volley listeners. A successful CatalogContentDto goes to the success listener, and a VolleyError
 * goes to the error listener. The tag and parameter adder are not passed to the command.
 * getVolleyRequest reads from the command, so it needs a prior send; before that the command is
 * null and the call throws a NullPointerException.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.core.model.url.UrlParameterAdder;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.welravel.skystore.services.platform.catalog.GetCatalogPage;

@Deprecated
public class CatalogRequestAdapter implements Request
{
    private final String url;
    private final GetRequestFactory<CatalogContentDto> requestFactory;
    private PlatformGetTransaction action;
    private GetCatalogPage command;


    public CatalogRequestAdapter(GetRequestFactory<CatalogContentDto> requestFactory, String url)
    {
        this.requestFactory = requestFactory;
        this.url = url;
    }

    @Override
    public void send(RequestQueue requestQueue, final com.android.volley.Response.Listener listener, final com.android.volley.Response.ErrorListener errorListener, Object tag, UrlParameterAdder parameterAdder)
    {
        // Every send creates a fresh command and replaces the previous one, so getVolleyRequest
        // reflects only the latest send.
        command = new GetCatalogPage(url, requestQueue, requestFactory);
        command.execute(new AsyncTransaction.SuccessCallback<CatalogContentDto>() {
            @Override
            public void onSuccess(CatalogContentDto response) {
                listener.onResponse(response);
            }
        }, new AsyncTransaction.ErrorCallback() {
            @Override
            public void onError(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        });
    }

    @Override
    public void send(RequestQueue requestQueue, Response.Listener listener, Response.ErrorListener errorListener, Object tag)
    {
        send(requestQueue, listener, errorListener, tag, null );
    }

    @Override
    public com.android.volley.Request getVolleyRequest() {
        return command.getVolleyRequest();
    }
}

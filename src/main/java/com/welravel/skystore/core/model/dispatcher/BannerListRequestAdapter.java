/*
 * Adapts the GetBannerList command to the Request interface so a caller holding Volley listeners
 * can start a banner list fetch. On each call, send builds a new command from the stored URL and
 * factory and runs it. It forwards the command's typed success and error callbacks to the untyped
 * Volley listeners. getVolleyRequest then reads the request from that latest command.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.core.model.url.UrlParameterAdder;
import com.welravel.skystore.models.platform.content.BannerListDto;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.services.platform.platform.GetBannerList;

@Deprecated
public class BannerListRequestAdapter implements Request {

    private final GetRequestFactory<BannerListDto> requestFactory;
    private final String url;
    /**
     * Set only by send and replaced on every call, so getVolleyRequest must not run before the
     * first send and always reflects the most recent one.
     */
    private GetBannerList command;

    public BannerListRequestAdapter(GetRequestFactory<BannerListDto> requestFactory, String url) {
        this.requestFactory = requestFactory;
        this.url = url;
    }

    @Override
    public void send(RequestQueue requestQueue,
                     final Response.Listener successListener,
                     final Response.ErrorListener errorListener,
                     Object tag,
                     UrlParameterAdder urlParameterAdder) {
        command = new GetBannerList(url, requestQueue, requestFactory);
        command.execute(new AsyncTransaction.SuccessCallback<BannerListDto>() {
                            @Override
                            public void onSuccess(BannerListDto result) {
                                // The result is passed through unchanged, so the success listener
                                // receives a BannerListDto.
                                successListener.onResponse(result);
                            }
                        },
                new AsyncTransaction.ErrorCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        errorListener.onErrorResponse(error);

                    }
                });
    }

    @Override
    public void send(RequestQueue requestQueue,
                     final Response.Listener successListener,
                     final Response.ErrorListener errorListener,
                     Object tag) {
        send(requestQueue, successListener, errorListener, tag, null);
    }

    @Override
    public com.android.volley.Request getVolleyRequest() {
        return command.getVolleyRequest();
    }
}

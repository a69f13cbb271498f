/*
 * Sends an email-us message as one POST request on a Volley queue and forwards the outcome to the
 * last listener given to dispatch. dispatch stores the listener and the built request body in
 * fields that both callbacks read, so a new dispatch redirects any late callback of an earlier
 * one. On failure the listener receives the error together with a fresh request for the same body,
 * ready to be queued again.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.model.dispatcher.listener.EmailUsDispatcherListener;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.server.user.ServerEmailUsRequest;
import com.welravel.skystore.core.model.vo.server.user.ServerEmailUsResponse;

public class EmailUsRequestDispatcher implements EmailUsDispatcher<EmailUsDispatcherListener>{

    private final SkyUrlProvider skyUrlProvider;
    private final RequestQueue requestQueue;

    private EmailUsDispatcherListener listener;
    private PostRequestFactory<ServerEmailUsRequest, ServerEmailUsResponse> emailUsRequestFactory;
    private ServerEmailUsRequest serverEmailUsRequest;

    public EmailUsRequestDispatcher(RequestQueue requestQueue, PostRequestFactory<ServerEmailUsRequest, ServerEmailUsResponse> emailUsRequestFactory, SkyUrlProvider skyUrlProvider) {
        this.requestQueue = requestQueue;
        this.emailUsRequestFactory = emailUsRequestFactory;
        this.skyUrlProvider = skyUrlProvider;
    }

    /**
     * Also passed to the queue's cancelAll as the tag, so it must stay this one final instance.
     */
    private final Response.Listener<ServerEmailUsResponse> emailUsResponseListener = new Response.Listener<ServerEmailUsResponse>() {
        @Override
        public void onResponse(ServerEmailUsResponse response) {
            // Passes the response meta block as text together with its HTTP code.
            listener.onResponse(response.getMeta().toString(), response.getMeta().httpCode);
        }
    };

    private final Response.ErrorListener emailUsResponseErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The rebuilt request uses the same URL, body and listeners, so if the caller queues
            // it, its outcome comes back through these same callbacks.
            listener.onDispatchError(error,
                    emailUsRequestFactory.createRequest(
                            skyUrlProvider.emailUsUrl()
                            , com.android.volley.Request.Method.POST
                            , serverEmailUsRequest
                            , emailUsResponseListener
                            , emailUsResponseErrorListener
                    ));
        }
    };

    @Override
    public void dispatch(EmailUsDispatcherListener listener, String email, String subject, String body) {
        this.listener = listener;

        serverEmailUsRequest = new ServerEmailUsRequest
                .Builder()
                .email(email)
                .subject(subject)
                .message(body).build();

        // Cancels an earlier send only after the fields are replaced and before the new request is
        // queued.
        cancelAll();
        requestQueue.add(emailUsRequestFactory.createRequest(
                skyUrlProvider.emailUsUrl()
                , com.android.volley.Request.Method.POST
                , serverEmailUsRequest
                , emailUsResponseListener
                , emailUsResponseErrorListener
        ));
    }

    @Override
    public void cancelAll() {
        requestQueue.cancelAll(emailUsResponseListener);
    }
}

package com.welravel.skystore.services.platform.user.download;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.user.entitlement.DownloadStatusBody;
import com.welravel.skystore.services.AsyncTransaction;

/**
 * <p>Provides end-to-end POST to update user download status, using the User Downloads API.</p>
 */
public class PostDownloadStatus implements AsyncTransaction<ResponseDtoBase> {

    /**
     * All four fields are fixed at construction and never checked for null here, so a null factory
     * or queue only fails once execute runs.
     */
    private final String endpoint;

    private final RequestQueue requestQueue;

    private final DownloadStatusBody body;

    private final PostRequestFactory<DownloadStatusBody, ResponseDtoBase> requestFactory;

    /**
     * Desired ctor.
     *
     * @param endpoint URL to POST the download status to.
     * @param body download status request body including chosen download info.
     * @param requestQueue queue for requests.
     * @param requestFactory factory to build requests.
     */
    public PostDownloadStatus(
            final String endpoint,
            final DownloadStatusBody body,
            final RequestQueue requestQueue,
            final PostRequestFactory<DownloadStatusBody, ResponseDtoBase> requestFactory) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.body = body;
        this.requestFactory = requestFactory;
    }

    // inherit doc
    @Override
    public void execute(final SuccessCallback<ResponseDtoBase> callback, final ErrorCallback errorCallback) {
        // A new request is built on every call, so calling execute twice posts the same body to
        // the same endpoint twice. Both listeners simply forward to the caller's callbacks.
        final Request<ResponseDtoBase> request = requestFactory.createRequest(
                endpoint, Request.Method.POST, body,
                new Response.Listener<ResponseDtoBase>() { public void onResponse(final ResponseDtoBase response) { callback.onSuccess(response); } },
                new Response.ErrorListener() { public void onErrorResponse(final VolleyError error) { errorCallback.onError(error); } });

        // Allow up to 20 seconds timeout and no automatic retry.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 0));
        // This should not be a cacheable request.
        request.setShouldReturnCache(false);

        // The queue sends the request in the background, so execute returns before either callback
        // has run.
        requestQueue.add(request);
    }
}

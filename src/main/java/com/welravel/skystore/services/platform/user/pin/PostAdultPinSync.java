package com.welravel.skystore.services.platform.user.pin;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.models.user.pin.AdultPinDto;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;
import com.welravel.skystore.services.AsyncTransaction;

/**
 * <p>Represents a POST that syncs an adult pin.</p>
 */
public class PostAdultPinSync implements AsyncTransaction<AdultPinDto> {

    /**
     * All four fields are fixed at construction and never checked for null here, so a null factory
     * or queue only fails once execute runs.
     */
    private final String endpoint;

    private final RequestQueue requestQueue;

    private final AdultPinSyncBody body;

    private final PostRequestFactory<AdultPinSyncBody, AdultPinDto> requestFactory;

    /**
     * Desired ctor.
     *
     * @param endpoint URL to POST the adult pin to.
     * @param body adult pin sync request body.
     * @param requestQueue queue for requests.
     * @param requestFactory factory to build requests.
     */
    public PostAdultPinSync(final String endpoint,
                            final AdultPinSyncBody body,
                            final RequestQueue requestQueue,
                            final PostRequestFactory<AdultPinSyncBody, AdultPinDto> requestFactory) {
        this.endpoint = endpoint;
        this.requestQueue = requestQueue;
        this.body = body;
        this.requestFactory = requestFactory;
    }

    // inherit doc
    @Override
    public void execute(final SuccessCallback<AdultPinDto> callback, final ErrorCallback errorCallback) {
        // A new request is built on every call. Unlike the download status POST, no retry policy
        // is set here, so the request keeps the policy the factory gave it.
        final Request<AdultPinDto> request = requestFactory.createRequest(
            this.endpoint, Request.Method.POST, this.body,
            new Response.Listener<AdultPinDto>() { public void onResponse(final AdultPinDto response) { callback.onSuccess(response); } },
            new Response.ErrorListener() { public void onErrorResponse(final VolleyError error) { errorCallback.onError(error); } });

        // This should not be a cacheable request.
        request.setShouldReturnCache(false);

        // The queue sends the request in the background, so execute returns before either callback
        // has run.
        this.requestQueue.add(request);
    }
}

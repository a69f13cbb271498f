package com.welravel.skystore.services.platform.user.remotedownload;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RequestDtoBase;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <p>Implements the flow for requesting a remote download:</p>
 *
 * <p>An operation that POSTs to the remote download action link of a user's remote download option.</p>
 */
public class RequestRemoteDownload implements AsyncTransaction<ResponseDtoBase> {

    private final RequestQueue requestQueue;

    private final HypermediaLink action;

    private final PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory;

    /**
     * <p>Gets the relevant request factory for this REST service.</p>
     *
     * <p>For remote download requesting, the request body is null.</p>
     *
     * @param mapper A configured ObjectMapper instance.
     * @param headerProvider The provider for http headers used in the request.
     * @return A factory used to create this rest request.
     */
    public static PostRequestFactory<RequestDtoBase, ResponseDtoBase> getRemoteDownloadRequestFactory(ObjectMapper mapper, HeaderProvider headerProvider) {
        // No request body type is bound and the response is read only as ResponseDtoBase, because
        // this POST is sent with a null body.
        return new SkyPostRequestFactory<>(mapper, ResponseDtoBase.class, headerProvider);
    }

    /**
     * Desired ctor.
     *
     * @param remoteDownloadOption Provides the end-point used as the target of the POST.
     * @param requestQueue Provides a queue for requests.
     * @param requestFactory Factory to create requests including the right configuration.
     */
    public RequestRemoteDownload(RemoteDownloadOption remoteDownloadOption, RequestQueue requestQueue,
            PostRequestFactory<RequestDtoBase, ResponseDtoBase> requestFactory) {

        this.requestQueue = requestQueue;
        // The action link is looked up only once, here. A null remoteDownloadOption throws a
        // NullPointerException before the check below is reached.
        this.action = remoteDownloadOption.tryGetRemoteDownloadAction();
        this.requestFactory = requestFactory;

        // Checking here makes a missing link fail at construction rather than with a
        // NullPointerException in execute.
        if (action == null) {
            throw new IllegalArgumentException("Selected rental remote download option does not have the required HATEOAS link.");
        }
    }

    // inherit doc
    @Override
    public void execute(final SuccessCallback<ResponseDtoBase> successCallback, final ErrorCallback errorCallback) {

        // The body is always null, so only the target href and the headers reach the server. The
        // href is read on every call.
        final Request<ResponseDtoBase> request = requestFactory.createRequest(action.getHRef(), Request.Method.POST, null,
                new Response.Listener<ResponseDtoBase>() { public void onResponse(ResponseDtoBase response) { successCallback.onSuccess(response); } },
                new Response.ErrorListener() { public void onErrorResponse(VolleyError error) { errorCallback.onError(error); } });

        // This should not be a cacheable request.
        request.setShouldReturnCache(false);

        // The queue sends the request in the background, so execute returns before either callback
        // has run.
        requestQueue.add(request);
    }

}

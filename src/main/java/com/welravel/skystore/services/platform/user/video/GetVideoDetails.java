package com.welravel.skystore.services.platform.user.video;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.user.video.VideoDetailDto;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <p>Represents an end-to end GET of a title's video details (its streams, downloads and
 * licensing), from the action link the title's entitlement carries.</p>
 */
public class GetVideoDetails implements AsyncTransaction<VideoDetailDto> {

    /**
     * The URL of the video details; null until setAction is called.
     */
    private String action;

    private final RequestQueue requestQueue;

    private final GetRequestFactory<VideoDetailDto> requestFactory;

    /**
     * Desired ctor.
     * @param requestQueue queue for requests.
     * @param requestFactory factory to make request with.
     */
    public GetVideoDetails(final RequestQueue requestQueue,
                           final GetRequestFactory<VideoDetailDto> requestFactory) {
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * <p>Gets the relevant request factory for this REST service.</p>
     *
     * @param mapper A configured ObjectMapper instance.
     * @param headerProvider The provider for http headers used in the request.
     * @param cacheStrategy The cache strategy used for the request.
     * @return A factory used to create this rest request.
     */
    public static GetRequestFactory<VideoDetailDto> getVideoDetailsRequestFactory(
            final ObjectMapper mapper,
            final HeaderProvider headerProvider,
            final CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<VideoDetailDto>(
                mapper, VideoDetailDto.class, headerProvider, cacheStrategy);
    }

    // inherit doc
    @Override
    public void execute(final SuccessCallback<VideoDetailDto> callback, final ErrorCallback errorCallback) {
        final Request<VideoDetailDto> request = this.requestFactory.createRequest(this.action,
                new Response.Listener<VideoDetailDto>() {
                    public void onResponse(final VideoDetailDto response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(final VolleyError error) {
                        errorCallback.onError(error);
                    }
                });

        this.requestQueue.add(request);
    }

}

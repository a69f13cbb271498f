/*
 * Requests the video options for a title from a given URL and exposes them, along with the
 * adult-PIN endpoint of the default option. run queues one Volley request with this block as both
 * the success and the error listener. onResponse succeeds only when a default option exists;
 * onErrorResponse fails unless the authentication handler takes over an unauthorized error. On
 * Chromecast the URL gains a targetDeviceModel query parameter when the block is built.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.support.util.Log;

public class VideoOptions extends BaseBlock implements Response.Listener<VideoOptionsWrapperVO>, Response.ErrorListener {
    private final String TAG = VideoOptions.class.getSimpleName();
    private final LegacyGetRequestFactory<VideoOptionsWrapperVO> videoOptionsRequestFactory;
    private final AuthenticationErrorHandler errorHandler;
    private final RequestQueue requestQueue;

    private String videoOptionsUrl;
    private String adultPinSet;
    private Request<VideoOptionsWrapperVO> request;
    private VideoOptionsWrapperVO result;

    public VideoOptions(final AuthenticationErrorHandler errorHandler,
                        final RequestQueue requestQueue,
                        final LegacyGetRequestFactory<VideoOptionsWrapperVO> videoOptionsRequestFactory,
                        final String videoOptionsUrl,
                        final boolean isChromecastPlatform) {
        this.errorHandler = errorHandler;
        this.requestQueue = requestQueue;
        this.videoOptionsRequestFactory = videoOptionsRequestFactory;
        this.videoOptionsUrl = videoOptionsUrl;

        // E.g. /options?id=1 becomes /options?id=1&targetDeviceModel=Chromecast.
        if (isChromecastPlatform) {
            this.videoOptionsUrl = Uri.parse(videoOptionsUrl)
                    .buildUpon()
                    .appendQueryParameter("targetDeviceModel", "Chromecast")
                    .toString();
        }
    }

    @Override
    public void run() {
        request = videoOptionsRequestFactory.createRequest(videoOptionsUrl, this, this);
        request.setShouldReturnCache(false);

        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Volley cancels the queued requests whose tag equals this block.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onResponse(final VideoOptionsWrapperVO result) {
        // Stored before the check, so getResult returns the wrapper even when the block fails.
        this.result = result;

        if (this.result.getDefaultVideoOption() != null) {
            // Set only on success; adultPinSet stays null when no default option exists.
            adultPinSet = result.getDefaultVideoOption().getAdultPinSetEndpoint().getHRef();
            endOnSuccess(this);
        } else {
            Log.i(TAG, "No video found for title");
            endOnFail(this);
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // When the handler accepts the error with the stored request, the block is left open
        // without ending.
        if (AuthenticationErrorHandler.isUnauthorizedError(error) && errorHandler.handleAuthenticationError(error, request)) {
            return;
        }

        endOnFail(this);
    }

    public VideoOptionsWrapperVO getResult() {
        return result;
    }

    public String getAdultPinSet() {
        return adultPinSet;
    }
}

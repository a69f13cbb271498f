/*
 * Reports a download status string for a video by posting it to the href of the video's
 * download-state link. The post goes through PostDownloadStatus, using the shared request queue
 * and the download-status request factory. Its outcome is only logged under the caller's tag, so
 * nothing is returned to the caller and a failed post is not retried.
 */
package com.welravel.skystore.core.controller.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.user.entitlement.DownloadStatusBody;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.services.platform.user.download.PostDownloadStatus;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;

public class PostDownloadServiceRequest {

    public void postDownloadServiceRequest(final String status, final VideoDetailModel videoDetailModel, final String logTag) {
        // If there is no download-state link, or its href is null or empty, there is nowhere to
        // post, so the method quietly does nothing.
        if (videoDetailModel.getLinkDownloadState() != null) {
            String postRequestUrl = videoDetailModel.getLinkDownloadState().getHRef();
            if (!Strings.isNullOrEmpty(postRequestUrl)) {
                // The body carries only the status string passed in by the caller.
                DownloadStatusBody downloadStatusBody = new DownloadStatusBody(status);
                // execute takes a success callback and an error callback. Both only write a debug
                // log line, so the response content and the VolleyError details are dropped.
                new PostDownloadStatus(postRequestUrl,
                        downloadStatusBody,
                        RequestQueueModule.requestQueue(),
                        PostRequestFactoryModule.downloadStatusPostRequestFactory())
                        .execute(new AsyncTransaction.SuccessCallback<ResponseDtoBase>() {
                                     @Override
                                     public void onSuccess(ResponseDtoBase response) {
                                         Log.d(logTag, "Download status request | Success");
                                     }
                                 }, new AsyncTransaction.ErrorCallback() {
                                     @Override
                                     public void onError(VolleyError error) {
                                         Log.d(logTag, "Download status request | Failed");
                                     }
                                 }
                        );
            }
        }
    }
}

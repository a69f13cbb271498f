/*
 * Gives video details from a stored download instead of the network: run copies the download's
 * detail, possibly null, into result and always ends successfully, so getResult may return null.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.models.user.video.VideoDetailModel;

public class VideoDataOffline extends BaseBlock {
    private final DrmDownload drmDownload;

    private VideoDetailModel result = null;

    public VideoDataOffline(final DrmDownload drmDownload) {
        this.drmDownload = drmDownload;
    }

    @Override
    public void run() {
        if (drmDownload.getVideoDetail() != null) {
            result = drmDownload.getVideoDetail();
        }

        endOnSuccess(this);
    }

    public VideoDetailModel getResult() {
        return result;
    }
}

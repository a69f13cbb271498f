package com.welravel.skystore.player.listener;

import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;

import java.util.List;

/**
 * The listener interface for receiving drmContent fetch events.
 */
public interface DrmContentFetchListener {

    /**
     * Method used to notify that the drm content fetching finished.
     *
     * @param drmContent the drm content
     * @param isOfflinePlayable whether the content is downloaded and is entitled for offline playback
     * @param paths             the paths
     */
    void onDrmContentFetched(DRMContent drmContent, boolean isOfflinePlayable, List<String> paths);

    /**
     * Method used to notify that the drm content fetching failed.
     *
     * @param drmError the {@link DRMError}
     */
    void onDrmContentFetchingFailure(DRMError drmError);
}

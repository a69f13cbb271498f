/*
 * Declares the three events a download source pushes out per asset id: a progress update, a state
 * change and a deletion.
 */
package com.welravel.skystore.core.model.download;

import com.welravel.skystore.core.model.vo.client.DrmDownload;

public interface DrmDownloadBroadcaster {

    void notifyProgressChange(String assetId, DrmDownload download);

    void notifyStateChange(String assetId, DrmDownload download);

    void notifyDeleted(String assetId);

}

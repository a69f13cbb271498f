// Stand-in for the DRM agent library's DownloadCallback, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.state;

import com.lannebex.drmagent.DRMError;

import java.net.URL;

public interface DownloadCallback {
    void onDownloadStarted(URL trackDownloadURL, int trackType, int trackIndex, int trackSize);

    void onSegmentDownloaded(URL trackDownloadURL, int trackType, int trackIndex, int segmentIndex, int segmentSize);

    void onDownloadStopped(URL trackDownloadURL, int trackType, int trackIndex, int segmentIndex);

    void onDownloadComplete(URL url, int downloadId, int total);

    void onDownloadError(DRMError error);
}

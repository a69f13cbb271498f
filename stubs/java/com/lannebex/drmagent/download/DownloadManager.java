// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.download;

import com.lannebex.drmagent.DRMCacheState;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;

import java.net.URI;
import java.util.UUID;

public interface DownloadManager {

    UUID download(DRMContent drmContent);

    void cancelDownload(UUID downloadId);

    void cancelAllPendingDownloads();

    void clearCachedData(URI contentUri);

    DRMCacheState getCacheState(URI contentUri);

    interface DownloadEventListener {
        void started(DRMContent content, int segmentIdx, int retry, int downloadAndPlay);

        void segmentDownloaded(DRMContent content, int toDownloadIdx, int downloadedIdx, int segmentIdx, int downloadAndPlay);

        void stopped(DRMContent content, int toDownloadIdx, int downloadedIdx, int segmentIdx);

        void complete(DRMContent content, int segmentIdx, int retry);

        void error(DRMContent content, DRMError error);
    }
}

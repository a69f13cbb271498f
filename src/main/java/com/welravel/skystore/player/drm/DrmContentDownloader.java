/*
 * Declares a DRM content downloader that starts downloads into internal or external storage and
 * reports finish, failure, progress and cancellation through a callback. It can also delete
 * licenses, chosen downloads or all data, cancel active downloads, and release itself.
 */
package com.welravel.skystore.player.drm;

import com.lannebex.drmagent.DRMError;

import java.net.URI;
import java.util.List;
import java.util.Map;

public interface DrmContentDownloader {
    void startDownload(String url, boolean toExternalStorage, List<String> skipTracks, Callback callback);

    void deleteLicenses();

    void deleteDownloads(Map<URI, Boolean> drmFileQueue);

    void deleteAll();

    void cancelCurrentDownloads();

    void release();
    
    public interface Callback {
        /**
         * Ignores all four events, for callers that need no download notifications.
         */
        static Callback NO_OP = new Callback() {
            @Override
            public void onDownloadFinished() {
            }

            @Override
            public void onDownloadFailed(DRMError e) {
            }

            @Override
            public void onDownloadProgressChanged(int progress, long bytesDownloaded, long totalBytesDownloaded) {
            }

            @Override
            public void onDownloadCanceled() {
            }
        };

        void onDownloadFinished();

        void onDownloadFailed(DRMError e);

        void onDownloadProgressChanged(int progress, long bytesDownloaded, long totalBytesDownloaded);

        void onDownloadCanceled();

    }
}

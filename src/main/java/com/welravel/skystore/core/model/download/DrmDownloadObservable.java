/*
 * Lets callers subscribe and unsubscribe a progress listener for the downloads of a single asset
 * id.
 */
package com.welravel.skystore.core.model.download;

public interface DrmDownloadObservable {

    void addDownloadProgressListener(String assetId, OnDownloadProgressListener listener);

    void removeDownloadProgressListener(String assetId, OnDownloadProgressListener listener);

}

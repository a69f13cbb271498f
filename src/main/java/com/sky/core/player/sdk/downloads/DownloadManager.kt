/*
 * Declares the download operations: starting a download from a selection request with a
 * single-shot success or error callback, pausing, resuming or removing one item, stopping,
 * finalising or deleting all, listing downloads, and registering database and event listeners.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.SelectionRequest
import app.error.DownloadException

interface DownloadManager {
    fun startDownload(
        downloadOptions: SelectionRequest,
        callback: SingleShotCallback<in DownloadItem, in DownloadException>,
    )

    fun release()
    fun setDatabaseObserver(databaseObserver: DatabaseChangeListener)
    fun finaliseAll(finalise: Boolean)
    /**
     * forceDelete defaults to false, so callers may pass only the completion callback.
     */
    fun deleteAll(forceDelete: Boolean = false, callback: () -> Unit)
    fun stopAll(onFinished: () -> Unit)
    fun pause(assetToPause: DownloadItem)
    fun resume(assetToPause: DownloadItem)
    /**
     * The callback is optional and defaults to null.
     */
    fun remove(
        assetToRemove: DownloadItem,
        callback: SingleShotCallback<in String, in Exception>? = null,
    )

    fun getDownloads(): List<DownloadItem>
    fun getAssets(): Array<DownloadItem>
    fun addObserver(downloadObserver: DownloadEventListener)

    fun reset()
}

package com.sky.core.player.sdk.downloads

import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.SelectionRequest

/** Starts fetching the manifest for the request once pending work allows it. */
internal class PendingWorkRunner(
    private val manager: DownloadManagerImpl,
    private val request: SelectionRequest,
    private val callback: SingleShotCallback<DownloadItem, DownloadException>
) : Function0<Unit> {
    /**
     * The same callback is passed on, so the outcome of the manifest fetch reaches whoever queued
     * this request.
     */
    override fun invoke() {
        manager.startFetchingManifest(request, callback)
    }
}

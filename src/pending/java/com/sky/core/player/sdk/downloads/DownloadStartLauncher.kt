/*
 * Starts a download once it is prepared: invoke pairs a DownloadStartHandler, which creates and
 * enqueues the download, with a DownloadFailureCallback, wraps both in one SingleShotCallback and
 * hands it to the manager's prepareDownload with the same helper, request, item and text.
 */
package com.sky.core.player.sdk.downloads

import androidx.media3.exoplayer.offline.h_2
import app.download.DownloadRequest2
import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.SelectionRequest
import com.sky.core.player.sdk.common.downloads.Track

/**
 * Prepares the download, starting it on success and reporting
 * failures to the download observer.
 */
internal class DownloadStartLauncher(
    private val manager: DownloadManagerImpl,
    private val offlineHelper: h_2,
    private val requestUtil: DownloadRequest2,
    private val request: SelectionRequest,
    private val item: DownloadItem,
    private val uiText: String,
    private val audioVideoTracks: Set<Track>,
    private val callback: SingleShotCallback<DownloadItem, DownloadException>
) : Function0<Unit> {
    override fun invoke() {
        val handler = DownloadStartHandler(
            manager,
            item,
            offlineHelper,
            audioVideoTracks,
            request,
            uiText,
            requestUtil,
            callback
        )
        val error = DownloadFailureCallback(manager)
        // Only the handler holds the outer callback, so a preparation failure goes to the download
        // observer and not to callback.
        val innerScope = SingleShotCallback(handler, error)
        manager.prepareDownload(offlineHelper, requestUtil, request, item, uiText, innerScope)
    }
}

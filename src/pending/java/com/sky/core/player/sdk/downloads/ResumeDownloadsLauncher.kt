/*
 * Manifest fetching waits on the manager's pending work: invoke fetches nothing itself but builds
 * a PendingWorkRunner that calls startFetchingManifest with the same request and callback. It then
 * passes that runner to runPendingWork.
 */
package com.sky.core.player.sdk.downloads

import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.SelectionRequest

/**
 * Runs the pending work for a request, then starts fetching its manifest.
 */
internal class ResumeDownloadsLauncher(
    private val manager: DownloadManagerImpl,
    private val request: SelectionRequest,
    private val callback: SingleShotCallback<DownloadItem, DownloadException>
) : Function0<Unit> {
    override fun invoke() {
        val startDownload = PendingWorkRunner(manager, request, callback)
        manager.runPendingWork(request, callback, startDownload)
    }
}

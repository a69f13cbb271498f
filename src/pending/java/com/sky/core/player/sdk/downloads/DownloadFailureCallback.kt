package com.sky.core.player.sdk.downloads

import app.error.DownloadException

/**
 * Forwards a download failure to the registered download observer, if any.
 */
internal class DownloadFailureCallback(
    private val manager: DownloadManagerImpl
) : Function1<DownloadException, Unit> {
    /**
     * If no download observer is registered, the failure is dropped.
     */
    override fun invoke(p1: DownloadException) {
        manager.downloadObserver?.onDownloadFailed(p1)
    }
}

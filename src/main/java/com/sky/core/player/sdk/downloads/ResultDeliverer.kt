/*
 * Pairs a callback with a fixed DownloadException, so the failure can be reported later by calling
 * invoke with no arguments.
 */
package com.sky.core.player.sdk.downloads

import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem

/**
 * Delivers a failure result via the callback's onError.
 */
internal class ResultDeliverer(
    private val callback: SingleShotCallback<DownloadItem, DownloadException>,
    private val error: DownloadException
) : Function0<Unit> {
    override fun invoke() {
        callback.onError(error)
    }
}

/*
 * Wraps a SingleShotCallback as a one-argument function, so a finished DownloadItem passed to
 * invoke is reported as the callback's success result.
 */
package com.sky.core.player.sdk.downloads

import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem

/**
 * Delivers a success result via the callback's onSuccess.
 */
internal class CompletionNotifier(
    private val callback: SingleShotCallback<DownloadItem, DownloadException>
) : Function1<DownloadItem, Unit> {
    override fun invoke(item: DownloadItem) {
        callback.onSuccess(item)
    }
}

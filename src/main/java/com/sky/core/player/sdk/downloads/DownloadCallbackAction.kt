/*
 * Packs a single-shot callback with one download item, so that running it as a no-argument action
 * reports that item through the callback's success handler.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import app.error.DownloadException

internal class DownloadCallbackAction(
    private val callback: SingleShotCallback<DownloadItem, DownloadException>,
    private val downloadItem: DownloadItem
) : () -> Unit {
    private fun dispatch() {
        callback.onSuccess.invoke(downloadItem)
    }

    override fun invoke() = dispatch()
}

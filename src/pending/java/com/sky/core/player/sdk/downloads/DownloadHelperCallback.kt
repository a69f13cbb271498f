/*
 * Receives the result of preparing a DownloadHelper for one item. On success, it either fails the
 * item with a cancellation, when the item's content id is listed in removedIds, or goes on to
 * request stream keys. If preparation fails, it discards the item and reports the failure through
 * handleDownloadFailure with the caller's callback.
 */
package com.sky.core.player.sdk.downloads

import androidx.media3.exoplayer.offline.DownloadHelper
import app.download.DownloadRequest2
import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadStatus
import com.sky.core.player.sdk.common.downloads.SelectionRequest
import java.io.IOException
import java.util.concurrent.CancellationException

class DownloadHelperCallback(
    private val manager: DownloadManagerImpl,
    private val request: DownloadRequest2,
    private val selection: SelectionRequest,
    private val item: DownloadItem,
    private val url: String,
    private val callback: SingleShotCallback<DownloadItem, DownloadException>,
) : DownloadHelper.Callback {

    override fun onPrepared(helper: DownloadHelper) {
        // This is built before the branch, so both the cancellation and the stream-key request
        // report through the same callback.
        val streamKeyCallback = DownloadManagerImpl.createStreamKeyCallbackFor(manager, helper, request, selection, item, url, callback)
        // The content id is taken out of removedIds here, so one mark affects only this one
        // preparation.
        if (manager.removedIds.contains(item.contentIdentifier)) {
            manager.removedIds.remove(item.contentIdentifier)
            DownloadManagerImpl.setDownloadStatus(
                manager,
                item,
                DownloadStatus.DownloadInProgress,
            )
            // Signals cancellation through the stream-key callback's error path, and no stream
            // keys are requested.
            streamKeyCallback.onError.invoke(CancellationException())
        } else {
            // Uses the request's DRM config; the outcome arrives in streamKeyCallback.
            DownloadManagerImpl.requestStreamKeysFor(manager, helper, selection, request.protectionRef.drmConfig, streamKeyCallback)
        }
    }

    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
        // The item is discarded before the failure is reported.
        manager.discardDownload(item)
        // The message holds the content id string and the IOException's message; a null message
        // appears as the text "null".
        val errorMsg = "${cl.i_2.a(25022)}${selection.contentIdString}${cl.i_2.a(25023)}${e.message}"
        DownloadManagerImpl.handleDownloadFailure(manager, errorMsg, selection.contentIdString, item, e, callback)
    }
}

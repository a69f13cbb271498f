/*
 * Starts one download. InitiateDownloadAction posts it through manager.settings. It creates a
 * DownloadHelper from the manifest URL, stream type, the request's DRM config and the selection,
 * then prepares that helper.
 */
package com.sky.core.player.sdk.downloads

import app.download.DownloadRequest2
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.SelectionRequest
import app.error.DownloadException

internal class DownloadStartAction(
    private val manager: DownloadManagerImpl,
    private val url: String,
    private val streamType: String,
    private val request: DownloadRequest2,
    private val selection: SelectionRequest,
    private val item: DownloadItem,
    private val callback: SingleShotCallback<DownloadItem, DownloadException>,
) : Function0<Unit> {

    override fun invoke() {
        // The results of preparation arrive in DownloadHelperCallback's onPrepared or
        // onPrepareError, which carry the same item and callback onward.
        DownloadManagerImpl.createDownloadHelper(manager, url, streamType, request.protectionRef.drmConfig, selection)
            .prepare(DownloadHelperCallback(manager, request, selection, item, url, callback))
    }
}

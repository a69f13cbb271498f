package com.sky.core.player.sdk.downloads

import androidx.media3.exoplayer.offline.h_2
import app.download.DownloadRequest2
import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.SelectionRequest
import com.sky.core.player.sdk.common.downloads.Track
import com.sky.core.player.sdk.cvLogger.CvLog
import strings.StringDecoder

/**
 * Success handler used while preparing a download.
 *
 * It creates the download task and starts the download.
 */
internal class DownloadStartHandler(
    private val manager: DownloadManagerImpl,
    private val item: DownloadItem,
    private val offlineHelper: h_2,
    private val audioVideoTracks: Set<Track>,
    private val request: SelectionRequest,
    private val uiText: String,
    private val requestUtil: DownloadRequest2,
    private val callback: SingleShotCallback<DownloadItem, DownloadException>
) : Function1<DownloadItem, Unit> {
    /**
     * The p1 argument is ignored. Every step works on the item, tracks and request given to the
     * constructor.
     */
    override fun invoke(p1: DownloadItem) {
        try {
            // Registering the download task for the item
            manager.createDownloadTask(item.contentIdentifier, item.metaDataMap)

            // Resolving the selected tracks
            val downloadHelper =
                offlineHelper.B(manager.drmRequestHelper.createTrackMap(audioVideoTracks))

            // Creating download object
            val download = offlineHelper.v(
                request.contentIdString,
                null,
                downloadHelper
            )

            // licenseId is needed both to build the download request and for the callback action,
            // so it must be resolved before either step.
            val licenseId = manager.mergeLicenseMetadataFor(
                item,
                uiText,
                download,
                requestUtil,
                request
            )

            // Converting the 'download' object into a download request
            val downloadRequest = manager.buildDownloadRequestFor(download, licenseId)

            // Adding the download request to the download manager
            manager.offlineManager.a(downloadRequest)

            // Reporting the resulting item to the callback
            manager.settings.post(DownloadCallbackAction(callback, licenseId))

            // The message is passed as a supplier object, not as a prebuilt string.
            CvLog.d(manager.logTag, message = SelectionRequestLogSupplier(request))
        } catch (error: Exception) {
            // An exception from any step above cancels the item first. The failure is then
            // reported through the same callback.
            manager.cancelDownload(item)
            // String templates render a null error.message as the text "null".
            manager.failDownload(
                "${StringDecoder.decode(18918)}${request.contentIdString}${StringDecoder.decode(18919)}${error.message}",
                request.contentIdString,
                item,
                error,
                callback
            )
        }
    }
}

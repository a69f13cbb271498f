/*
 * Forwards download engine events to a DownloadsApi2 instance after converting them with the
 * mapper functions. Added items go to sendItemThird, removed items to sendItemSecond and failures
 * to sendErrorAndItem. Each reply callback is an empty lambda, so replies are ignored.
 */
package com.welravel.skystore.downloadsapi

import android.util.Log
import app.error.DownloadException
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.downloads.DownloadEventListener

class DownloadManagerListener(private val downloadManagerObserver: DownloadsApi2) : DownloadEventListener {

    override fun onDownloadAdded(download: DownloadItem) {
        Log.d(cl.i_2.a(30178), cl.i_2.a(30177) + download.stateValue)
        downloadManagerObserver.sendItemThird(download.toDownloadInfo()) {}
    }

    override fun onDownloadRemoved(download: DownloadItem) {
        downloadManagerObserver.sendItemSecond(download.toDownloadInfo()) {}
    }

    override fun onDownloadFailed(downloadError: DownloadException) {
        Log.d(cl.i_2.a(30181), cl.i_2.a(30182))
        // The item argument is null when the exception has no downloadInfo.
        downloadManagerObserver.sendErrorAndItem(downloadError.toDownloadError(), downloadError.downloadInfo?.toDownloadInfo()) {}
    }
}

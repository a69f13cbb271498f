/*
 * Callback for download events; DownloadManagerImpl reports new and changed items alike through
 * onDownloadAdded.
 */
package com.sky.core.player.sdk.downloads

import app.error.DownloadException
import com.sky.core.player.sdk.common.downloads.DownloadItem

interface DownloadEventListener {

    fun onDownloadAdded(download: DownloadItem)

    fun onDownloadRemoved(download: DownloadItem)

    fun onDownloadFailed(downloadError: DownloadException)
}

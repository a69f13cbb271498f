package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem

/**
 * What the download service's notification actions reach through the injector: resume, stop and
 * pause of the download the action's intent names.
 */
interface DownloadController {
    fun resume(item: DownloadItem)
    fun stop(item: DownloadItem)
    fun pause(item: DownloadItem)
}

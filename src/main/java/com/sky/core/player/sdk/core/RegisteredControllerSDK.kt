/*
 * Controller SDK flavour: apply configuration, attach controllers to views, reach downloads, and
 * release resources when done.
 */
package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.data.SdkConfiguration
import com.sky.core.player.sdk.downloads.DownloadManager

interface RegisteredControllerSDK : CoreSDK2 {

    fun configure(configuration: SdkConfiguration)
    val playerControllerSDK: VideoPlayerAttacher
    val downloadManager: DownloadManager

    fun release()
}

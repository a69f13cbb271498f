package com.sky.core.player.sdk.common.downloads

/** The download's progress in whole percent, as the app's download notifications show it. */
fun progressPercent(download: DownloadItem): Int = download.downloadPercentage

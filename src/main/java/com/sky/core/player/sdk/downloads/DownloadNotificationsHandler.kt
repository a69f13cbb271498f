package com.sky.core.player.sdk.downloads

import android.app.Notification
import androidx.annotation.Keep
import com.sky.core.player.sdk.common.downloads.DownloadItem

/**
 * Builds custom download notifications; returning null keeps the default one.
 */
@Keep
interface DownloadNotificationsHandler {

    /**
     * The service posts the returned notification under withNotificationId; a fresh id is used for
     * every download change.
     */
    fun buildNotification(download: DownloadItem, withNotificationId: Int): Notification? = null

    fun buildInProgressNotification(downloads: List<DownloadItem>): Notification? = null
}

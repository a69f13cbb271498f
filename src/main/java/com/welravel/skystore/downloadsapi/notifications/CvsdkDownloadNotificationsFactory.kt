package com.welravel.skystore.downloadsapi.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.progressPercent
import strings.StringDecoder

/**
 * A factory used to create styled [Notification] objects depending on the state of a [DownloadItem],
 * e.g. A notification with download progress vs a downloaded notification, without any download progress.
 *
 * @property context used to build the content intent of the notifications.
 */
class CvsdkDownloadNotificationsFactory(private val context: Context) {

    /**
     * Builds a [Notification] for a currently downloading [DownloadItem].
     *
     * @property download where state is currently [DownloadState.Downloading].
     */
    private fun buildDownloadingNotification(
        download: DownloadItem,
        builder: NotificationCompat.Builder
    ): Notification =
        builder
            .setContentTitle(download.metaDataMap?.get(StringDecoder.decode(15291)))
            .setOngoing(true) // can't be dismissed
            .setContentText(download.metaDataMap?.get(StringDecoder.decode(15292)) + StringDecoder.decode(15293) + progressPercent(download) + StringDecoder.decode(15294))
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setProgress(
                /* max = */ 100,
                /* progress = */ progressPercent(download),
                /* indeterminate = */ progressPercent(download) == 0
            )
            .setContentIntent(contentIntent())
            .build()

    /**
     * Builds a [Notification] for a downloaded [DownloadItem].
     *
     * @property download where state is currently [DownloadState.Downloaded].
     */
    private fun buildDownloadedNotification(
        download: DownloadItem,
        builder: NotificationCompat.Builder
    ): Notification =
        builder
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setOngoing(false)
            .setProgress(0, 0, false)
            .setAutoCancel(true) // dismissed when tapped
            .setContentText(download.metaDataMap?.get(StringDecoder.decode(15296)))
            .setContentTitle(download.metaDataMap?.get(StringDecoder.decode(15297)))
            .setContentIntent(contentIntent())
            .build()

    /**
     * Defines the on-click action when the user taps on a download notification.
     */
    private fun contentIntent(): PendingIntent {
        // getLaunchIntentForPackage returns null when the app has no launch activity, and that
        // null is passed on.
        val openDownload = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.apply {
                // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
                // brings an existing instance forward and drops the activities above it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

        // Request code 0 with the same launch intent means all download notifications resolve to
        // one PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12 or later.
        return PendingIntent.getActivity(
            context,
            0,
            openDownload,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Used to create download notifications based on the state of the given [download].
     *
     * @property download item - with the appropriate meta data included.
     * @param bitmap can optionally be set as the large icon image for the notification.
     * @param notificationBuilder used to build the [NotificationCompat].
     */
    fun createNotification(
        download: DownloadItem,
        bitmap: Bitmap?,
        notificationBuilder: NotificationCompat.Builder,
    ): Notification? {
        // Only set when a bitmap is given; otherwise the passed-in builder keeps whatever large
        // icon it already holds.
        bitmap?.let { notificationBuilder.setLargeIcon(it) }
        // Only Downloading and Downloaded produce a notification; every other state returns null.
        return when (download.stateValue) {
            DownloadState.Downloading -> buildDownloadingNotification(download, notificationBuilder)
            DownloadState.Downloaded -> buildDownloadedNotification(download, notificationBuilder)
            else -> null
        }
    }

}

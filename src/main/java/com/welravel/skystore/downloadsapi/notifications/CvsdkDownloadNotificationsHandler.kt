package com.welravel.skystore.downloadsapi.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.downloads.DownloadNotificationsHandler
import strings.StringDecoder

/**
 * Both helpers are constructor parameters with defaults, so they can be replaced without changing
 * the CVSDK wiring.
 */
class CvsdkDownloadNotificationsHandler(
    private val context: Context,
    private val downloadNotificationsFactory: CvsdkDownloadNotificationsFactory =
        CvsdkDownloadNotificationsFactory(context),
    private val downloadNotificationsHelper: CvsdkDownloadNotificationsBitmapFactory = CvsdkDownloadNotificationsBitmapFactory()
) : DownloadNotificationsHandler {

    companion object {
        const val NO_ID: Long = 0

        // Set from the string table when the class is initialised
        @JvmField
        val TAG: String = ""

        /**
         * Runs on class initialisation, before any instance exists, so the decode calls below,
         * including the builder's channel id, already have their strings.
         */
        init {
            StringDecoder.initStrings(CvsdkDownloadNotificationsHandler::class.java, 690)
        }
    }

    /**
     * Used to handle, create and display download notifications.
     */
    private val builder = NotificationCompat.Builder(context, StringDecoder.decode(15308))


    /**
     * Called by the CVSDK to get a download progress notification.
     *
     * @see createNotification
     */
    override fun buildInProgressNotification(downloads: List<DownloadItem>): Notification? =
        downloads.firstOrNull { it.stateValue == DownloadState.Downloading }?.let {
            // Only the first item in the Downloading state is shown, even when several are
            // downloading; an artwork cache miss blocks here for up to two seconds.
            val bitmap = downloadNotificationsHelper.getBitmap(it, context)
            downloadNotificationsFactory.createNotification(
                download = it,
                bitmap = bitmap,
                notificationBuilder = builder,
            )
        }

    /**
     * Builds the correct type of notification - downloading or downloaded - for a given [DownloadItem].
     * This function is also responsible for cleaning up an ongoing download notification if the
     * item is deleted.
     *
     * @param download of type [DownloadItem].
     * @param withNotificationId id of the notification to cancel when the download is deleted.
     */
    override fun buildNotification(download: DownloadItem, withNotificationId: Int): Notification? =
        when (download.stateValue) {
            DownloadState.Downloaded -> {
                // Artwork is usually cached by now from the in-progress notification, so this
                // rarely blocks.
                val bitmap = downloadNotificationsHelper.getBitmap(download, context)
                downloadNotificationsFactory.createNotification(
                    download = download,
                    bitmap = bitmap,
                    notificationBuilder = builder,
                )
            }

            // Cancels the old download notification, if the download is deleted
            DownloadState.Deleted -> {
                // A deleted download gets no replacement; the previous notification is removed by
                // its id and null is returned.
                val notificationManager =
                    context.getSystemService(StringDecoder.decode(15311)) as NotificationManager
                notificationManager.cancel(withNotificationId)
                null
            }
            // Do NOT build a notification for any other download state
            else -> null
        }

}

package com.welravel.skystore.downloadsapi.notifications

import android.content.Context
import com.sky.core.player.sdk.downloads.DownloadHandler
import com.sky.core.player.sdk.downloads.DownloadNotificationsHandler
import com.sky.core.player.sdk.downloads.DownloadRequirementsHandler

/**
 * A custom implementation of the CVSDK's [DownloadHandler] Android class. This class provides its
 * own [downloadNotificationsHandler] (naming and styling of download notifications) and keeps the
 * default [downloadRequirementsHandler].
 *
 * @property context used to create custom implementations of download handlers.
 */
class CvsdkDownloadHandler(context: Context) : DownloadHandler(context) {

    /**
     * A custom implementation of the [downloadNotificationsHandler] used to configure naming and
     * styling of download notifications.
     */
    override val downloadNotificationsHandler: DownloadNotificationsHandler = CvsdkDownloadNotificationsHandler(context)

    /**
     * Uses the default [DownloadRequirementsHandler] of [DownloadHandler].
     */
    override val downloadRequirementsHandler: DownloadRequirementsHandler?
        get() = super.downloadRequirementsHandler
}

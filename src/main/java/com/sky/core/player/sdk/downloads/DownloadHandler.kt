/*
 * Base class an app extends to supply optional download handlers; DownloadServiceImpl creates it
 * by reflection through its Context constructor.
 */
package com.sky.core.player.sdk.downloads

import android.content.Context
import androidx.annotation.Keep

@Keep
abstract class DownloadHandler(context: Context) {

    companion object {
        @JvmField
        val NOTIFICATION_HANDLER_CLASS_MANIFEST_KEY: String? = null

        // initializes the string constants of this class
        init {
            cl.i_2.a(DownloadHandler::class.java, 922)
        }
    }

    /**
     * Both handlers default to null, so the service uses its built-in behaviour.
     */
    open val downloadRequirementsHandler: DownloadRequirementsHandler? get() = null

    open val downloadNotificationsHandler: DownloadNotificationsHandler? get() = null
}

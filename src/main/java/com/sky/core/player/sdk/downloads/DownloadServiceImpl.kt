/*
 * Runs the background download service on top of the Helio download service and lets the host app
 * customise it through a DownloadHandler named in its manifest meta-data. Intents carrying a
 * DownloadItem are routed to the DownloadController bound in Kodein to resume, stop or pause it.
 * Each DownloadManager change posts a notification under a fresh id, built by the app's
 * notifications handler when it returns one and by the built-in builder otherwise. Once the
 * manager initialises, requirements and parallelism come from the app's requirements handler or
 * from fixed defaults.
 */
package com.sky.core.player.sdk.downloads

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.annotation.VisibleForTesting
import androidx.media3.common.util.NotificationUtil
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.scheduler.Requirements
import com.comcast.helio.offline.HelioDownloadService
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadItemData
import com.sky.core.player.sdk.core.KodeinHolder
import com.sky.core.player.sdk.di.DownloadModule
import com.sky.core.player.sdk.util.DefaultUserAgentProvider
import com.sky.core.player.sdk.util.ParcelSerializer
import com.sky.core.player.sdk.util.ParcelSerializerImpl
import org.kodein.di.direct
import org.kodein.di.instanceOrNull
import java.io.File

class DownloadServiceImpl(
    private val marshaller: ParcelSerializer = ParcelSerializerImpl()
) : HelioDownloadService(), DownloadManager.Listener {

    /**
     * Looks up the DownloadController in the global Kodein container and the DownloadItem parcel
     * extra in the intent; if either is missing, the action is skipped without error.
     */
    private fun dispatchAction(intent: Intent, action: (DownloadController, DownloadItem) -> Unit) {
        KodeinHolder.kodein?.direct?.instanceOrNull<DownloadController>()?.let { manager ->
            intent.getParcelableExtra<DownloadItem>(cl.i_2.a(16364))?.let { action(manager, it) }
        }
    }

    companion object {
        @JvmField
        val DEFAULT_CHANNEL_ID: String? = null
        @JvmField
        val DEFAULT_CHANNEL_NAME: String? = null

        @Suppress("PropertyName")
        @JvmField
        val SERVICE_CLASS_KEY: String? = null

        @JvmField
        val NOTIFICATION_ACTION_KEY: String? = null

        // initializes the string constants of this class
        init {
            cl.i_2.a(DownloadServiceImpl::class.java, 147)
        }

        /**
         * Once resolved, the handler is cached for the whole process and shared by every service
         * instance.
         */
        private var downloadHandler: DownloadHandler? = null

        /**
         * Incremented on every download change, starting at 0, so each posted notification gets a
         * new id; only this class can set it.
         */
        @VisibleForTesting
        var nextNotificationId = 0
            private set

        private const val defaultStartId: Int = 0
        private const val defaultFlags: Int = 0

        @VisibleForTesting
        fun resolveDownloadHandler(context: Context): DownloadHandler? {
            if (downloadHandler == null) {
                val handlerClass = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData?.get(cl.i_2.a(5710))
                if (null != handlerClass) {
                    downloadHandler = Class.forName(handlerClass as String)
                            .getConstructor(Context::class.java)
                            .newInstance(context.applicationContext) as DownloadHandler
                }
            }

            return downloadHandler
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Registers for onDownloadChanged callbacks; onDestroy removes the same listener.
        downloadManager.addListener(this)
    }

    override fun onDestroy() {
        downloadManager.removeListener(this)
        super.onDestroy()
    }

    /**
     * Only the three recognised actions are dispatched, to resume, stop and pause in that order;
     * any other action or a null intent falls through, and the base service always processes the
     * intent afterwards.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            when (intent.action) {
                cl.i_2.a(16374) -> dispatchAction(intent) { manager, item -> manager.resume(item) }
                cl.i_2.a(16375) -> dispatchAction(intent) { manager, item -> manager.stop(item) }
                cl.i_2.a(16376) -> dispatchAction(intent) { manager, item -> manager.pause(item) }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun getDownloadDirectory(): File {
        return DownloadModule.getDownloadDirectory(this)
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        // Takes the current id and advances the counter, so three successive changes get ids 0, 1
        // and 2.
        val notificationId = nextNotificationId
        nextNotificationId = notificationId + 1

        val handler = resolveDownloadHandler(this)
        val notification: Notification? = if (null != handler) {
            // The elvis covers both a missing notifications handler and a builder that returns
            // null, and falls back to the built-in notification.
            handler.downloadNotificationsHandler?.run {
                this.buildNotification(
                    marshaller.deserialize(download.request.data, DownloadItemData::class)
                        .update(download).to(),
                    notificationId
                )
            } ?: buildDownloadNotification(download)
        } else {
            buildDownloadNotification(download)
        }

        // A null notification, which the fallback returns for any state other than completed or
        // failed, posts nothing.
        notification?.let {
            NotificationUtil.setNotification(
                this,
                notificationId,
                it
            )
        }
    }

    override fun createCacheEvictor(): CacheEvictor {
        // Downloads are never evicted from the cache automatically.
        return NoOpCacheEvictor()
    }

    override fun getDataSourceFactory(): HttpDataSource.Factory {
        return DownloadModule.createHttpFactory(DefaultUserAgentProvider.getUserAgent())
    }

    /**
     * Uses the same fallback rule as onDownloadChanged; on the default path a null download list
     * is replaced by an empty one.
     */
    override fun buildForegroundNotification(downloads: MutableList<Download>?): Notification {
        val handler = resolveDownloadHandler(this)
        return if (null != handler) {
            handler.downloadNotificationsHandler?.run {
                this.buildInProgressNotification(downloads!!.map {
                    marshaller.deserialize(it.request.data, DownloadItemData::class)
                        .update(it).to()
                })
            } ?: buildDefaultNotification(downloads ?: ArrayList())
        } else {
            buildDefaultNotification(downloads ?: ArrayList())
        }
    }

    override fun onDownloadManagerInitialized(downloadManager: DownloadManager) {
        val handler = resolveDownloadHandler(this)
        if (null != handler) {
            handler.downloadRequirementsHandler?.run {
                // Builds a Requirements bit mask. For example, unmetered and charging required
                // with idle not required gives NETWORK or NETWORK_UNMETERED or DEVICE_CHARGING.
                // With the interface defaults, the mask is NETWORK or NETWORK_UNMETERED with one
                // parallel download.
                var requirement = if (this.requiresUnmeteredNetwork()) {
                    Requirements.NETWORK or Requirements.NETWORK_UNMETERED
                } else {
                    Requirements.NETWORK
                }
                if (this.requiresChargingDevice()) {
                    requirement = requirement or Requirements.DEVICE_CHARGING
                }
                if (this.requiresIdleDevice()) {
                    requirement = requirement or Requirements.DEVICE_IDLE
                }

                downloadManager.setRequirements(Requirements(requirement))
                downloadManager.maxParallelDownloads = this.getMaxParallelDownloads()
                // Because run is inline, this returns from onDownloadManagerInitialized itself, so
                // the defaults below are skipped.
                return
            }
        }
        // Reached when there is no DownloadHandler or it supplies no requirements handler.
        applyDefaultRequirements(downloadManager)
    }

    @VisibleForTesting
    fun applyDefaultRequirements(downloadManager: DownloadManager) {
        downloadManager.setRequirements(Requirements(Requirements.NETWORK))
        downloadManager.maxParallelDownloads = 1
    }

    @VisibleForTesting
    fun buildDefaultNotification(downloads: MutableList<Download>): Notification {
        return notificationHelper.buildProgressNotification(this,
            android.R.drawable.stat_sys_download,  /* contentIntent= */null,  /* message= */
            null,
            downloads,  /* notMetRequirements= */
            0
        )
    }

    @VisibleForTesting
    fun buildDownloadNotification(download: Download): Notification? {
        val data = marshaller.deserialize(download.request.data, DownloadItemData::class) as DownloadItemData
        val name = data.contentId

        var notif: Notification? = null

        when (download.state) {
            Download.STATE_COMPLETED -> {
                notif = notificationHelper.buildDownloadCompletedNotification(
                    this,
                    android.R.drawable.stat_sys_download_done,
                    null,
                    name
                )
            }

            Download.STATE_FAILED -> {
                notif = notificationHelper.buildDownloadFailedNotification(
                    this,
                    android.R.drawable.stat_sys_download_done,
                    null,
                    name
                )
            }
        }
        return notif
    }
}

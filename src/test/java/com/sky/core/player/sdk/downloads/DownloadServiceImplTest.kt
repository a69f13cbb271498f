package com.sky.core.player.sdk.downloads

import com.comcast.helio.setDeviceOnline
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadProgress
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.scheduler.Requirements
import app.download.PlaybackConfig
import com.comcast.helio.offline.HelioDownloadService
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadItemData
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.core.KodeinHolder
import com.sky.core.player.sdk.util.ParcelSerializerImpl
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/**
 * The SDK's download service: the rules downloads run under and the notifications of finished and
 * failed downloads, its own or an app's download handler's (named in the app's meta-data), and the
 * notification actions it hands to the SDK's download controller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadServiceImplTest {

    /** An app's download handler: downloads on any network, three at a time, with its own notices. */
    class AppDownloadHandler(context: Context) : DownloadHandler(context) {
        private val appContext = context
        override val downloadRequirementsHandler: DownloadRequirementsHandler = object : DownloadRequirementsHandler {
            override fun requiresUnmeteredNetwork() = false
            override fun getMaxParallelDownloads() = 3
        }
        override val downloadNotificationsHandler: DownloadNotificationsHandler = object : DownloadNotificationsHandler {
            override fun buildNotification(download: DownloadItem, withNotificationId: Int): Notification =
                Notification.Builder(appContext, "downloads").setContentText("${download.contentId} ${download.state}").build()
        }
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val services = mutableListOf<ServiceController<DownloadServiceImpl>>()

    /**
     * The device is online (its network has validated internet access): the engine's download
     * manager, built here, checks its rules against it.
     */
    @Before
    fun setUp() {
        setDeviceOnline(context)
    }

    @After
    fun tearDown() {
        KodeinHolder.kodein = null
        services.forEach { it.destroy() }
    }

    private fun startService(): ServiceController<DownloadServiceImpl> =
        Robolectric.buildService(DownloadServiceImpl::class.java).create().also { services += it }

    private fun download(state: Int): Download {
        val item = DownloadItem("tx-1", "http://127.0.0.1/film-1.mpd", "film-1", "asset-1", DownloadState.Queued, PlaybackConfig.ManifestFormat.DASH)
        val request = DownloadRequest.Builder("film-1", Uri.parse(item.url))
            .setData(ParcelSerializerImpl().serialize(DownloadItemData().from(item)))
            .build()
        val failure = if (state == Download.STATE_FAILED) Download.FAILURE_REASON_UNKNOWN else Download.FAILURE_REASON_NONE
        return Download(request, state, 0, 0, 1_000, 0, failure, DownloadProgress())
    }

    /** The engine's download manager that the service runs (media3 keeps it protected). */
    private fun DownloadServiceImpl.engineDownloads(): DownloadManager =
        HelioDownloadService::class.java.getDeclaredMethod("getDownloadManager")
            .apply { isAccessible = true }
            .invoke(this) as DownloadManager

    private fun notices(): List<String?> =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            .map { (it.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) ?: it.extras.getCharSequence(Notification.EXTRA_TEXT))?.toString() }

    @Test
    fun downloadsRunUnderTheServiceRulesAndFinishedOnesAreNotifiedUntilTheAppBringsItsOwn() {
        val first = startService()
        val service = first.get()
        val manager = service.engineDownloads()

        // Its own rules: any network, one download at a time.
        assertEquals(Requirements.NETWORK, manager.requirements.requirements)
        assertEquals(1, manager.maxParallelDownloads)

        // Finished and failed downloads are notified under the content id; running ones aren't.
        service.onDownloadChanged(manager, download(Download.STATE_COMPLETED), null)
        service.onDownloadChanged(manager, download(Download.STATE_DOWNLOADING), null)
        service.onDownloadChanged(manager, download(Download.STATE_FAILED), null)
        assertEquals(listOf("film-1", "film-1"), notices())

        // The app names its download handler: its rules and its notices, for every state. (The
        // engine runs one download service at a time.)
        first.destroy()
        services -= first
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData =
            Bundle().apply { putString(cl.i_2.a(5710), AppDownloadHandler::class.java.name) }
        val appService = startService().get()
        assertEquals(Requirements.NETWORK, manager.requirements.requirements)
        assertEquals(3, manager.maxParallelDownloads)
        appService.onDownloadChanged(manager, download(Download.STATE_DOWNLOADING), null)
        assertEquals("film-1 Downloading", notices().last())
    }

    @Test
    fun theNotificationActionsGoToTheDownloadController() {
        val heard = mutableListOf<String>()
        KodeinHolder.kodein = DI {
            bind<DownloadController>() with instance(object : DownloadController {
                override fun resume(item: DownloadItem) { heard += "resume ${item.contentId}" }
                override fun stop(item: DownloadItem) { heard += "stop ${item.contentId}" }
                override fun pause(item: DownloadItem) { heard += "pause ${item.contentId}" }
            })
        }
        val item = DownloadItem("tx-2", "http://127.0.0.1/film-2.mpd", "film-2", "asset-2", DownloadState.Downloading, PlaybackConfig.ManifestFormat.DASH)
        val service = startService()

        for (action in listOf(16376, 16374, 16375)) {
            val intent = Intent(context, DownloadServiceImpl::class.java)
                .setAction(cl.i_2.a(action))
                .putExtra(cl.i_2.a(16364), item)
            service.withIntent(intent).startCommand(0, action)
        }
        // An action without its download does nothing.
        service.withIntent(Intent(context, DownloadServiceImpl::class.java).setAction(cl.i_2.a(16376))).startCommand(0, 9)

        assertEquals(listOf("pause film-2", "resume film-2", "stop film-2"), heard)
    }
}

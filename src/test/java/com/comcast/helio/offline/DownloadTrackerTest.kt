/*
 * Runs a full download of a local DASH stream through the engine's tracker and its download
 * service. Robolectric records the service start instead of running it. The test takes that
 * recorded intent and builds the service with it, which makes the order fixed: add the download
 * first, then start the service. The test then polls, advancing the main looper in small steps
 * while download threads talk to the local server. Finally it checks the tracker's state and the
 * request paths, which show that only the chosen stream key was fetched.
 */
package com.comcast.helio.offline

import com.comcast.helio.setDeviceOnline
import android.app.Notification
import android.net.Uri
import android.os.Looper
import androidx.media3.common.MimeTypes
import androidx.media3.common.StreamKey
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import com.comcast.helio.LocalStreamServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/**
 * A small DASH stream is downloaded through the engine's DownloadTracker and its download service,
 * and the tracker's listeners follow it to completion.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadTrackerTest {

    /** The app's side of the download service: a notification and the data source. */
    class TestDownloadService : HelioDownloadService() {
        /**
         * The test never inspects the notification, so a bare one on a "downloads" channel is
         * enough.
         */
        override fun buildForegroundNotification(downloads: MutableList<Download>?): Notification =
            Notification.Builder(this, "downloads").build()

        override fun getDataSourceFactory(): HttpDataSource.Factory = DefaultHttpDataSource.Factory()
    }

    /**
     * With three segments per stream, the last segment of each stream is seg-3, which the final
     * checks look for.
     */
    private val streams = LocalStreamServer(segments = 3)
    /**
     * Stays null if the test fails before the service is built, so teardown destroys only a
     * service that exists.
     */
    private var service: ServiceController<TestDownloadService>? = null

    /** The download service is destroyed, so that it lets go of the engine's downloads. */
    @After
    fun stop() {
        service?.destroy()
        streams.close()
    }

    /**
     * Waits up to 20 s of wall time. Each pass advances the main looper by 20 ms and sleeps 5 ms
     * so background threads can progress. It returns quietly on timeout, so the assertions that
     * follow report the failure.
     */
    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Test
    fun downloadsASmallDashStreamToCompletion() {
        val context = RuntimeEnvironment.getApplication()
        setDeviceOnline(context)
        // Downloads land under the app's files directory. The no-op evictor removes nothing from
        // the cache while the download runs.
        val tracker = HelioDownloadService.getDownloadTracker(
            context,
            TestDownloadService::class.java,
            File(context.filesDir, "downloads"),
            NoOpCacheEvictor(),
            DefaultHttpDataSource.Factory(),
        )
        // Records every state change in order; the wait below watches only the latest.
        val states = mutableListOf<Int>()
        tracker.addListener(object : DownloadTracker.DownloadListener2 {
            override fun onDownloadAdded(download: Download) {}
            override fun onDownloadChanged(download: Download) { states += download.state }
        })

        tracker.addDownload(
            DownloadRequest.Builder("clip", Uri.parse(streams.dashUrl))
                .setMimeType(MimeTypes.APPLICATION_MPD)
                .setStreamKeys(listOf(StreamKey(0, 1, 0))) // period 0, the second (deu) audio set
                .build()
        )
        // The tracker hands the request to the download service, which runs here.
        val intent = shadowOf(context).nextStartedService
        // Delivers the intent with flags 0 and start id 1. The service then runs the queued
        // download.
        service = Robolectric.buildService(TestDownloadService::class.java, intent).create().startCommand(0, 1)

        // Stops on the first completed report, or after 20 s.
        runUntil { states.lastOrNull() == Download.STATE_COMPLETED }
        val download = tracker.getDownload("clip")!!
        assertEquals(Download.STATE_COMPLETED, download.state)
        assertTrue(download.bytesDownloaded > 0)
        // Exactly one download is known, so the request was not added twice.
        assertEquals(listOf("clip"), tracker.getDownloads().map { it.request.id })
        assertEquals(Download.STATE_COMPLETED, states.last())
        // The request list appears in the message, so a failure shows what was fetched.
        assertTrue(streams.requests.toString(), "/dash/deu/seg-3.m4s" in streams.requests)
        // No path from the other audio set shows that the stream key filtered the download.
        assertTrue(streams.requests.toString(), streams.requests.none { it.startsWith("/dash/eng/") })
    }
}

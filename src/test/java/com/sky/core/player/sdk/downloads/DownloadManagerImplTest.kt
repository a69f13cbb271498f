/*
 * Drives DownloadManagerImpl over a real engine download tracker, an in-memory database, a licence
 * map and an OVP that records each transaction call, all wired through a DI container built in
 * setUp. Downloads are fed to the tracker as requests carrying their serialized DownloadItem. The
 * tracker asks for its service through startService intents, and runUntil hands each intent to one
 * Robolectric service while idling the main looper. Assertions read three records: the observer's
 * heard list, ovp.calls and the database maps. tearDown releases the manager first, then destroys
 * the service and closes the stream server.
 */
package com.sky.core.player.sdk.downloads

import com.comcast.helio.setDeviceOnline
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.StatFs
import androidx.media3.common.MimeTypes
import androidx.media3.common.StreamKey
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadRequest
import app.download.DownloadRequest2
import app.download.PlaybackConfig
import app.download.PlayoutResponse
import app.error.DownloadException
import app.error.ServiceException
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.offline.DownloadTracker
import com.comcast.helio.offline.DownloadTrackerTest
import com.comcast.helio.offline.HelioDownloadService
import com.comcast.helio.offline.LicenseDao2
import com.comcast.helio.offline.OfflineLicense
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadCancelledException
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadItemData
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.SelectionRequest
import com.sky.core.player.sdk.concurrent.CountDownLatch2
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.db.DaoProvider
import com.sky.core.player.sdk.db.OfflineInfo
import com.sky.core.player.sdk.db.OfflineInfoDao
import com.sky.core.player.sdk.db.RoomDatabaseBase
import com.sky.core.player.sdk.db.StateDao
import com.sky.core.player.sdk.db.StateEntity
import com.sky.core.player.sdk.db.TableObserver
import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import com.sky.core.player.sdk.util.ParcelSerializerImpl
import com.sky.core.player.sdk.util.ThreadScope
import errors.DownloadError
import java.io.File
import java.time.Duration
import java.util.Date
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs

/**
 * The SDK's download manager over the engine's download tracker and service, a small DASH stream
 * from a local server, and a recording OVP: what it reports while a download runs, lists, pauses,
 * resumes, finishes with the server and removes, and the state records behind removals.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadManagerImplTest {

    /** The OVP's download transactions: each call is noted; failures answer with [failure]. */
    private class RecordingOvp : OvpSessionHandler {
        /**
         * Entries read "<call> <transaction id>" or "rating <content id>", in call order, and the
         * tests compare them whole.
         */
        val calls = mutableListOf<String>()
        /**
         * When set, every transaction call fails with this exception; when null, each one succeeds
         * and passes its transaction id back.
         */
        var failure: ServiceException? = null
        /**
         * Builds the rating answer for a content id; while it is null, getContentRating fails with
         * a 403.
         */
        var rating: ((String) -> DownloadRequest2)? = null

        private fun answer(call: String, id: String, callback: SingleShotCallback<String, ServiceException>) {
            calls += "$call $id"
            // The call is noted before it is answered, so failed calls are listed too.
            failure?.let { callback.onError(it) } ?: callback.onSuccess(id)
        }

        override fun confirmTransaction(transactionId: String, callback: SingleShotCallback<String, ServiceException>) =
            answer("confirm", transactionId, callback)
        override fun cancelTransaction(transactionId: String, callback: SingleShotCallback<String, ServiceException>) =
            answer("cancel", transactionId, callback)
        override fun checkTransaction(transactionId: String, callback: SingleShotCallback<String, ServiceException>) =
            answer("check", transactionId, callback)
        override fun getContentRating(contentID: String, maturityRating: Int?, callback: SingleShotCallback<DownloadRequest2, ServiceException>) {
            calls += "rating $contentID"
            val request = rating
            if (request == null) callback.onError(ServiceException("403", "not owned", 403)) else callback.onSuccess(request(contentID))
        }
        /**
         * The session methods do nothing and never call back.
         */
        override fun registerSession(sessionItem: SessionItem) {}
        override fun startSession(sessionItem: SessionItem, sessionOptions: PlayerConfiguration, sessionMetadata: SessionMetadata?, journeyContext: PlaybackTrigger?, isPrefetch: Boolean, completable: SingleShotCallback<PlayoutResponse, Exception>) {}
        override fun updateStreamPosition(sessionItem: SessionItem, sessionMetadata: SessionMetadata, streamPosition: () -> Int, callback: SingleShotCallback<Unit, ServiceException>) {}
        override fun updateBookmark(sessionItem: ContentPlaybackRequest, sessionMetadata: SessionMetadata, streamPositionMs: Long, callback: SingleShotCallback<Unit, ServiceException>) {}
    }

    /** The SDK's database, in memory. */
    private class MemoryDatabase : RoomDatabaseBase() {
        /**
         * Keyed by id and kept in insertion order; the removal tests check states for emptiness.
         */
        val states = linkedMapOf<String, StateEntity>()
        val offline = linkedMapOf<String, OfflineInfo>()
        /**
         * Both DAOs work on the maps above, so writes made by the manager are visible to the test
         * directly.
         */
        private val daos = object : DaoProvider {
            override fun getStateDao() = object : StateDao {
                override fun getAll() = states.values.toList()
                override fun get(id: String) = states[id]
                // insertOrReplace overwrites by key, so one id never holds two records.
                override fun insertOrReplace(state: StateEntity) { states[state.id] = state }
                override fun delete(state: StateEntity) { states.remove(state.id) }
                override fun clear() = states.clear()
            }
            override fun getOfflineInfoDao() = object : OfflineInfoDao {
                override fun getAll() = offline.values.toList()
                override fun get(contentId: String) = offline[contentId]
                override fun insertOrReplace(offlineInfo: OfflineInfo) { offline[offlineInfo.contentId] = offlineInfo }
                override fun delete(offlineInfo: OfflineInfo) { offline.remove(offlineInfo.contentId) }
                override fun clear() = offline.clear()
            }
        }
        override fun getDatabase(): DaoProvider = daos
        /**
         * Observers are ignored, so no table change is ever announced.
         */
        override fun addObserver(observer: TableObserver) {}
        override fun removeObserver(observer: TableObserver) {}
    }

    /** The engine's licences by stream URL: clear content fetches none; a test may store one. */
    private class Licenses : LicenseDao2 {
        /**
         * Keyed by content URI; tests store a licence under the stream URL.
         */
        val stored = mutableMapOf<String, OfflineLicense>()
        override fun getAllLicenses(): List<OfflineLicense> = stored.values.toList()
        override fun findLicense(contentUri: String): OfflineLicense? = stored[contentUri]
        override fun removeLicense(contentUri: String) { stored.remove(contentUri) }
        override fun fetchLicense(helper: DownloadHelper, drmConfig: DrmConfig, contentUri: String): OfflineLicense? = null
        override fun loadLicense(contentUri: String): OfflineLicense? = stored[contentUri]
    }

    /**
     * One server for each test instance, closed in tearDown.
     */
    private val streams = LocalStreamServer(segments = 20)
    private val ovp = RecordingOvp()
    private val database = MemoryDatabase()
    private val licenses = Licenses()
    /**
     * The same event stream is bound for the manager and used by the licence test to publish its
     * event.
     */
    private val events = DownloadEventManagerImpl(CoroutineScope(Dispatchers.Main))
    private lateinit var context: Application
    private lateinit var tracker: DownloadTracker
    private lateinit var manager: DownloadManagerImpl
    /**
     * Null until the tracker's first start intent; deliverServiceCommands creates the service then
     * and reuses it afterwards.
     */
    private var service: ServiceController<DownloadTrackerTest.TestDownloadService>? = null
    /** What the observer heard: "added <content> <state>", "removed <content>", "failed <content>". */
    private val heard = mutableListOf<String>()

    /**
     * The state is printed by its toString, which states() reads back as the last word of the
     * entry.
     */
    private val observer = object : DownloadEventListener {
        override fun onDownloadAdded(download: DownloadItem) { heard += "added ${download.contentId} ${download.state}" }
        override fun onDownloadRemoved(download: DownloadItem) { heard += "removed ${download.contentId}" }
        override fun onDownloadFailed(downloadError: DownloadException) { heard += "failed ${downloadError.contentKey}" }
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        setDeviceOnline(context)
        // Built with TestDownloadService as the service class, so its start intents name the
        // service that deliverServiceCommands builds.
        tracker = HelioDownloadService.getDownloadTracker(
            context,
            DownloadTrackerTest.TestDownloadService::class.java,
            File(context.filesDir, "downloads"),
            NoOpCacheEvictor(),
            DefaultHttpDataSource.Factory(),
        )
        // Each tag must match the one the manager asks for, or that scope, context or directory
        // cannot be found.
        val di = DI {
            bind<DownloadTracker>() with instance(tracker)
            bind<DownloadUtil>() with instance(DownloadUtil())
            bind<OvpSessionHandler>() with instance(ovp)
            // On the main dispatcher, so coroutines in this scope run only while runUntil idles
            // the main looper.
            bind<CoroutineScope>(tag = cl.i_2.a(14468)) with instance(CoroutineScope(Dispatchers.Main))
            bind<RoomDatabaseBase>() with instance(database)
            bind<Context>(tag = cl.i_2.a(14469)) with instance(context)
            bind<LicenseDao2>() with instance(licenses)
            bind<DownloadEventStream>() with instance(events)
            // A provider, so each lookup gets a new ThreadScope with both dispatchers on main.
            bind<ThreadScope>() with provider { ThreadScope(Dispatchers.Main, Dispatchers.Main) }
            bind<File>(tag = cl.i_2.a(14476)) with instance(context.filesDir)
            // A StatFs per path; ShadowStatFs answers for any path a test registers.
            bind<StatFs>() with factory { path: File -> StatFs(path.path) }
        }
        manager = DownloadManagerImpl(di)
        // Registered before any test tracks a download, so no event is missed.
        manager.addObserver(observer)
    }

    @After
    fun tearDown() {
        manager.release()
        // The engine's download service stays attached to its downloads until it is destroyed.
        service?.destroy()
        streams.close()
    }

    /** Hands the download service each command the tracker sent, and lets the app's threads run. */
    private fun runUntil(condition: () -> Boolean) {
        // Gives up after 20 s without failing; the assertions that follow catch a condition that
        // was never reached.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            deliverServiceCommands()
            // Each round advances the main looper by 20 ms of its own clock and sleeps 5 ms of
            // real time for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        // One more delivery and a full idle after the loop, so the work queued by the last round
        // is done before the assertions run.
        deliverServiceCommands()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun deliverServiceCommands() {
        // Robolectric queues startService intents instead of starting the service; each intent is
        // taken from that queue once.
        var intent: Intent? = shadowOf(context).nextStartedService
        while (intent != null) {
            val controller = service
            if (controller == null) {
                // The first intent creates and starts the service; later intents go to that same
                // instance, so its downloads stay attached. startCommand always passes flags 0 and
                // start id 1.
                service = Robolectric.buildService(DownloadTrackerTest.TestDownloadService::class.java, intent).create().startCommand(0, 1)
            } else {
                controller.withIntent(intent).startCommand(0, 1)
            }
            intent = shadowOf(context).nextStartedService
        }
    }

    /**
     * The transaction id becomes the item's id, and every item points at the same local stream.
     */
    private fun item(contentId: String, transactionId: String) = DownloadItem(
        id = transactionId,
        url = streams.dashUrl,
        contentId = contentId,
        assetId = "asset-$contentId",
        state = DownloadState.Queued,
        transport = PlaybackConfig.ManifestFormat.DASH,
    )

    /** A download as the manager hands it to the tracker: its item travels in the request's data. */
    private fun track(item: DownloadItem) = tracker.addDownload(
        DownloadRequest.Builder(item.contentId, Uri.parse(item.url))
            .setMimeType(MimeTypes.APPLICATION_MPD)
            .setStreamKeys(listOf(StreamKey(0, 0, 0)))
            .setData(ParcelSerializerImpl().serialize(DownloadItemData().from(item)))
            .build()
    )

    /**
     * Lists the states announced for one content in order; matching on "added <id> " with its
     * trailing space keeps film-10 from counting as film-1.
     */
    private fun states(contentId: String) =
        heard.filter { it.startsWith("added $contentId ") }.map { it.substringAfterLast(' ') }

    @Test
    fun aDownloadIsReportedListedPausedResumedFinishedAndRemoved() {
        val film = item("film-1", "tx-1")
        track(film)
        // Paused right after it is tracked, then awaited until the tracker shows it stopped.
        manager.pause(film)
        runUntil { tracker.getDownload("film-1")?.state == Download.STATE_STOPPED }

        assertEquals("Paused", states("film-1").last())
        assertEquals(DownloadState.Paused, manager.getAssets().single { it.contentId == "film-1" }.state)

        manager.resume(film)
        // Both the Downloaded event and the confirm call are awaited, so neither check below
        // depends on which came first.
        runUntil { states("film-1").lastOrNull() == "Downloaded" && "confirm tx-1" in ovp.calls }

        // Progress was reported on the way, and the server was told once the download finished.
        assertTrue(heard.toString(), "Downloading" in states("film-1"))
        // Exactly one confirm and no other call so far.
        assertEquals(listOf("confirm tx-1"), ovp.calls)
        val finished = manager.getAssets().single { it.contentId == "film-1" }
        assertEquals(DownloadState.Downloaded, finished.state)
        assertTrue(finished.availableDownloadSizeKb > 0)

        val removed = mutableListOf<String>()
        // The success callback receives the transaction id; the error callback rethrows so that a
        // failure surfaces.
        manager.remove(finished, SingleShotCallback({ removed += it }, { throw it }))
        runUntil { tracker.getDownload("film-1") == null }

        assertEquals(listOf("tx-1"), removed)
        // A finished download is checked on removal rather than cancelled.
        assertEquals(listOf("confirm tx-1", "check tx-1"), ovp.calls)
        assertTrue(heard.toString(), "removed film-1" in heard)
        // The check succeeded, so the state record is gone as well.
        assertTrue(database.states.isEmpty())
        assertTrue(manager.getAssets().none { it.contentId == "film-1" })

        // After a reset, nothing more is reported.
        manager.reset()
        heard.clear()
        track(item("film-2", "tx-2"))
        // film-2 is awaited to completion so that any events it raised would have arrived.
        runUntil { tracker.getDownload("film-2")?.state == Download.STATE_COMPLETED }
        assertEquals(emptyList<String>(), heard)
    }

    @Test
    fun removingAnUnfinishedDownloadCancelsItAndKeepsTheRecordOnlyForRetryableFailures() {
        val film = item("film-3", "tx-3")
        track(film)
        manager.pause(film)
        runUntil { tracker.getDownload("film-3")?.state == Download.STATE_STOPPED }
        val paused = manager.getAssets().single { it.contentId == "film-3" }

        // A server error: the record stays and the download is listed as one to remove again.
        ovp.failure = ServiceException("500", "busy", 500)
        val failures = mutableListOf<Exception>()
        // Failures are collected; the success callback does nothing.
        manager.remove(paused, SingleShotCallback({ }, { failures += it }))
        runUntil { tracker.getDownload("film-3") == null }
        // The download was unfinished, so it is cancelled, not checked.
        assertEquals(listOf("cancel tx-3"), ovp.calls)
        assertEquals(1, failures.size)
        // getDownloads still lists the Deleted record although the tracker no longer has the
        // download.
        assertEquals(listOf("film-3" to DownloadState.Deleted), manager.getDownloads().map { it.contentId to it.state })

        // The next pending pass tries again; a refusal (4xx) drops the record for good.
        ovp.failure = ServiceException("404", "unknown", 404)
        var done = false
        // done is set by the completion callback; the wait also ends as soon as the records are
        // empty.
        manager.deletePendingDownloads { done = true }
        runUntil { done || database.states.isEmpty() }
        // A second cancel for the same transaction shows that the pending pass retried it.
        assertEquals(listOf("cancel tx-3", "cancel tx-3"), ovp.calls)
        assertEquals(emptyList<DownloadItem>(), manager.getDownloads())
        assertTrue(database.states.isEmpty())
    }

    /**
     * Both callbacks append to one list, so a single entry means the start has ended either way.
     */
    private fun start(contentId: String): MutableList<Any> {
        val outcome = mutableListOf<Any>()
        manager.startDownload(SelectionRequest(contentId), SingleShotCallback({ outcome += it }, { outcome += it }))
        return outcome
    }

    @Test
    fun startsTheServerRefusesOrTheEngineCannotTakeFail() {
        // Ample free space is registered for the files directory, so a lack of space does not end
        // these starts.
        ShadowStatFs.registerStats(context.filesDir, 100_000, 100_000, 100_000)

        // The server refuses: the error carries its exception, and the placeholder goes.
        val refused = start("film-4")
        // A second start while the first still initialises fails at once, without an item.
        val twice = start("film-4")
        // Until the server answers, the placeholder is listed as Initialising.
        assertEquals(DownloadState.Initialising, manager.getAssets().single { it.contentId == "film-4" }.state)
        // ovp.rating is still null, so the rating lookup fails with a 403.
        runUntil { refused.isNotEmpty() }
        assertTrue(heard.first().startsWith("added film-4 Initialising"))
        val refusal = refused.single() as DownloadError
        assertTrue(refusal.exception is ServiceException)
        // The duplicate start's error carries no item.
        assertNull((twice.single() as DownloadError).downloadItem)
        assertTrue(manager.getAssets().none { it.contentId == "film-4" })

        // The server answers with a stream whose format the engine has no download for: the
        // start ends as a cancellation wrapping that failure.
        ovp.rating = { contentId ->
            DownloadRequest2(
                PlaybackConfig.EndpointConfig(listOf(PlaybackConfig.Endpoint(streams.dashUrl, name = "local")), PlaybackConfig.StreamFormat("PDL")),
                contentId,
                PlaybackConfig.LicenseRequest(DrmType.None, contentId, null, null),
                null,
                "tx-5",
            )
        }
        val unsupported = start("film-5")
        runUntil { unsupported.isNotEmpty() }
        val cancelled = unsupported.single() as DownloadError
        assertTrue(cancelled.exception is DownloadCancelledException)
        // The cancellation still names the content the start was for.
        assertEquals("film-5", cancelled.contentId)
        assertTrue(manager.getAssets().none { it.contentId == "film-5" })
    }

    @Test
    fun aRenewedLicenceIsReadAgainAndAnExpiredOneMarksItsDownloadExpired() {
        // Tracked without pausing, so it runs to Downloaded before the licence changes.
        track(item("film-6", "tx-6"))
        runUntil { states("film-6").lastOrNull() == "Downloaded" }

        // The film's licence was renewed, to one that ran out a second after it was made.
        val renewed = OfflineLicense(streams.dashUrl, ByteArray(0), createdOnMillis = 1_000, remainingLicenseInSeconds = 1)
        // Stored under the stream URL, which is also the item's url.
        licenses.stored[streams.dashUrl] = renewed
        // Publishing the licence event makes the manager read the film's licence again.
        events.publish(DownloadEvent.LicenseEvent(renewed))
        runUntil { states("film-6").lastOrNull() == "Expired" }

        assertEquals("Expired", states("film-6").last())
        val expired = manager.getAssets().single { it.contentId == "film-6" }
        assertEquals(DownloadState.Expired, expired.state)
        // The expiry is creation time plus remaining time: 1000 ms + 1 s gives Date(2000).
        assertEquals(Date(2_000), expired.licenseInformation?.expiresOn)
    }

    @Test
    fun deleteAllRemovesEveryDownloadAndTheFinalPassRetriesWhatTheServerRefused() {
        track(item("film-7", "tx-7"))
        track(item("film-8", "tx-8"))
        // Both downloads finish and are confirmed before any deletion starts.
        runUntil { "confirm tx-7" in ovp.calls && "confirm tx-8" in ovp.calls }

        // The server is busy: the downloads go, their records stay to be told again.
        ovp.failure = ServiceException("500", "busy", 500)
        var deleted = false
        // Called with false here and with true below; only the later call, the final pass, must
        // leave no records behind.
        manager.deleteAll(false) { deleted = true }
        runUntil { deleted && tracker.getDownload("film-7") == null && tracker.getDownload("film-8") == null }
        assertTrue(deleted)
        // Finished downloads are checked, not cancelled; the set ignores the order of the two
        // calls.
        assertEquals(setOf("check tx-7", "check tx-8"), ovp.calls.filter { it.startsWith("check") }.toSet())
        // Both records remain because each check failed.
        assertEquals(setOf("film-7", "film-8"), manager.getDownloads().map { it.contentId }.toSet())

        // Finalising runs the pending removals once the server answers again.
        ovp.failure = null
        // Cleared so that the next assertion sees only the calls of the final pass.
        ovp.calls.clear()
        var finalised = false
        manager.deleteAll(true) { finalised = true }
        runUntil { finalised && database.states.isEmpty() }
        assertTrue(finalised)
        // Both pending transactions are checked again, this time successfully.
        assertEquals(setOf("check tx-7", "check tx-8"), ovp.calls.toSet())
        assertEquals(emptyList<DownloadItem>(), manager.getDownloads())
        assertTrue(database.states.isEmpty())
    }

    @Test
    fun deleteAllsLatchWaitsWithoutHoldingTheThreadTheCountDownIsQueuedOn() {
        // One thread runs both the wait and the countDown queued behind it, as the app's scope may.
        val latch = CountDownLatch2.create(1)
        // A single thread, so if await blocked it, the queued countDown could never run.
        val thread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val waiting = CoroutineScope(thread).launch {
            // A child coroutine on the same thread, which can only run once the parent suspends in
            // await.
            launch { latch.countDown() }
            latch.await()
        }
        // withTimeoutOrNull gives null if the job has not ended within 2 s, which would mean the
        // wait held the thread.
        val ended = runBlocking { withTimeoutOrNull(2_000) { waiting.join() } } != null
        latch.countDown() // frees the thread if the wait held it
        // Closes the executor so that its thread does not outlive the test.
        thread.close()
        assertTrue(ended)
    }
}

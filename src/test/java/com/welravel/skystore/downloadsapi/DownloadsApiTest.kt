/*
 * Starts a FlutterEngine for each test, registers a recording DownloadsApi on its messenger with
 * the default suffix, and uses FlutterHost to play Dart. FlutterHost sends encoded calls on each
 * method's channel and listens on the channels the host uses to report back. The fake api appends
 * each argument it receives to calls, in order, so a test can check both the reply Dart sees and
 * what the host received. Two tests go beyond the fake: one uses CvsdkDownloadManager on the same
 * messenger, and one uses DownloadManagerListener, which forwards the SDK's download items through
 * DownloadsApi2.
 */
package com.welravel.skystore.downloadsapi

import app.download.DownloadRequest2
import app.download.PlaybackConfig.ManifestFormat
import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.core.CoreSDK
import com.welravel.skystore.FlutterHost
import com.welravel.skystore.player.PlayerApplication
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strings.StringDecoder
import unnamed.PigeonUtils
import kotlin.Result

/**
 * The downloads API over the engine's messenger: Dart's calls to the host (DownloadsApi, through
 * MessageHandlerDispatcher and DownloadsMessageCodec) and the host's reports to Dart (DownloadsApi2).
 * The tree's DownloadsApi, CvsdkDownloadManager, waits on the SDK's download manager, so a
 * recording one answers here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
class DownloadsApiTest {
    /**
     * Dart addresses a host method by this name. setUpWithSuffixDefault registers the handlers
     * under these names, so with a mismatched name send finds no handler.
     */
    private fun channel(method: String) = "dev.flutter.pigeon.downloads_api.DownloadsApi.$method"

    /** DownloadsApi2's channel for sendItemThird (an added download) with its default suffix. */
    private val addedChannel = PigeonUtils.format(
        StringDecoder.decode(31394), PigeonUtils.format(StringDecoder.decode(31392), StringDecoder.decode(31374))
    )

    /**
     * Both are rebuilt in setUp, so no handler outlives its test.
     */
    private lateinit var engine: FlutterEngine
    private lateinit var dart: FlutterHost
    /**
     * The order matters: the index checks below count on each recorded argument's position.
     */
    private val calls = mutableListOf<Any?>()
    /**
     * This is the fake's only state. setEnabled writes it, isEnabled reads it, and it starts
     * false.
     */
    private var enabled = false

    /**
     * contentId c-1 is the key the bridge test looks up again after a second start copied with
     * c-2.
     */
    private val options = DownloadOptions(
        contentId = "c-1", assetSlug = "the-film", title = "The Film", programmeType = DownloadProgrammeType.MOVIE,
        metadata = mapOf("imageUrl" to ValueHolder("http://127.0.0.1:8099/img.png")),
        preferredAudioLanguages = listOf(Language("en", "GB")),
        manifest = "http://127.0.0.1:8099/film.mpd", license = "http://127.0.0.1:8099/licence?token=t",
        seasonNumber = null, year = 2020L
    )

    /**
     * The same item every time, differing only in state, so equality checks hinge on the state
     * alone.
     */
    private fun record(state: DownloadItemStateDto) = DownloadItem(
        contentId = "c-1", assetSlug = "the-film", title = "The Film", metadata = mapOf("year" to LongValue(2020L)),
        transactionId = "t-1", id = "d-1", state = state, downloadedSizeKb = 500L, downloadedDuration = 0.0,
        totalDurationSeconds = 5400.0, downloadedFraction = 0.25,
        audibleTracks = listOf(MediaTrack(1L, "English", "en", Language("en"), listOf(MediaCharacteristic.EASY_TO_READ))),
        legibleTracks = listOf(), audibleLanguages = listOf(Language("en")), programmeType = DownloadProgrammeType.MOVIE
    )

    /**
     * The replies are fixed. removeItem always fails with a PigeonError and getDownloads always
     * fails with an IllegalArgumentException. loadPlayer, listItems, isEnabled and getBitrate
     * record nothing.
     */
    private val api = object : DownloadsApi {
        override fun getBitrate(): Double = 3_000_000.0
        override fun setBitrate(bps: Double) { calls.add(bps) }
        override fun isEnabled(): Boolean = enabled
        override fun setEnabled(state: Boolean) { enabled = state }
        override fun loadPlayer(playerName: String, callback: (Result<com.welravel.skystore.downloadsapi.Result>) -> Unit) {
            callback(Result.success(OptionalDownloadId(7L)))
        }
        override fun removeItem(item: DownloadItem, callback: (Result<Unit>) -> Unit) {
            calls.add(item)
            callback(Result.failure(PigeonError("not-found", "no download " + item.contentId, null)))
        }
        override fun startDownload(options: DownloadOptions, callback: (Result<DownloadItem>) -> Unit) {
            calls.add(options)
            // The options are recorded before the throw, so a rejected start still counts in
            // calls.
            if (options.manifest.isEmpty()) throw IllegalStateException("no manifest")
            callback(Result.success(record(DownloadItemStateDto.QUEUED)))
        }
        override fun listItems(callback: (Result<List<DownloadItem>>) -> Unit) {
            callback(Result.success(listOf(record(DownloadItemStateDto.DOWNLOADING))))
        }
        override fun pauseDownload(item: DownloadItem, callback: (Result<Unit>) -> Unit) {
            calls.add(item.state)
            callback(Result.success(Unit))
        }
        override fun resumeDownload(item: DownloadItem, callback: (Result<Unit>) -> Unit) {
            calls.add(item.state)
            callback(Result.success(Unit))
        }
        override fun getDownloads(callback: (Result<DownloadError>) -> Unit) {
            callback(Result.failure(IllegalArgumentException("unsupported")))
        }
        override fun updatePolicy(policy: DeleteAllDownloadsPolicy, callback: (Result<Unit>) -> Unit) {
            calls.add(policy)
            callback(Result.success(Unit))
        }
        override fun sendMessage(msg: DownloadId, callback: (Result<Unit>) -> Unit) {
            calls.add(msg)
            callback(Result.success(Unit))
        }
    }

    @Before
    fun setUp() {
        engine = FlutterEngine(RuntimeEnvironment.getApplication())
        // The handlers are attached to the Dart executor's messenger, the same one FlutterHost
        // sends on.
        DownloadsApi.setUpWithSuffixDefault(engine.getDartExecutor().getBinaryMessenger(), api)
        dart = FlutterHost(engine)
    }

    @Test
    fun dartStartsListsPausesResumesAndSetsUpDownloads() {
        // A successful reply is a one-element list: here [OptionalDownloadId(7)]. A void method
        // answers [null].
        assertEquals(listOf(OptionalDownloadId(7L)), dart.send(channel("loadPlayer"), DownloadsApi.codec, listOf("store")))

        val started = dart.send(channel("startDownload"), DownloadsApi.codec, listOf(options))
        assertEquals(listOf(record(DownloadItemStateDto.QUEUED)), started)
        // Recorded in order: 0 the options, 1 the paused state, 2 the resumed state, 3 the policy,
        // 4 DownloadId(3), 5 the bitrate.
        assertEquals(options, calls[0])

        assertEquals(listOf(listOf(record(DownloadItemStateDto.DOWNLOADING))), dart.send(channel("listItems"), DownloadsApi.codec, null))
        assertEquals(listOf(null), dart.send(channel("pauseDownload"), DownloadsApi.codec, listOf(record(DownloadItemStateDto.DOWNLOADING))))
        // The pause records the state of the item Dart sent, so this shows the state survived the
        // codec.
        assertEquals(DownloadItemStateDto.DOWNLOADING, calls[1])
        assertEquals(listOf(null), dart.send(channel("resumeDownload"), DownloadsApi.codec, listOf(record(DownloadItemStateDto.PAUSED))))
        assertEquals(DownloadItemStateDto.PAUSED, calls[2])

        assertEquals(listOf(null), dart.send(channel("updatePolicy"), DownloadsApi.codec, listOf(DeleteAllDownloadsPolicy.values()[0])))
        assertEquals(DeleteAllDownloadsPolicy.values()[0], calls[3])
        assertEquals(listOf(null), dart.send(channel("sendMessage"), DownloadsApi.codec, listOf(DownloadId(3L))))
        assertEquals(DownloadId(3L), calls[4])

        assertEquals(listOf(null), dart.send(channel("setEnabled"), DownloadsApi.codec, listOf(true)))
        // true here comes from the setEnabled call just before it.
        assertEquals(listOf(true), dart.send(channel("isEnabled"), DownloadsApi.codec, null))
        assertEquals(listOf(null), dart.send(channel("setBitrate"), DownloadsApi.codec, listOf(1.5e6)))
        assertEquals(1.5e6, calls[5])
        assertEquals(listOf(3_000_000.0), dart.send(channel("getBitrate"), DownloadsApi.codec, null))
    }

    /** A download's options travel under tag 144, as the other side of the channel numbers them. */
    @Test
    fun optionsTravelUnderTag144() {
        val message = DownloadsApi.codec.encodeMessage(options)!!
        // The first byte is the type tag. A byte is signed, so 144 is stored as -112, and -112 and
        // 0xff gives 144 back.
        assertEquals(144, message.get(0).toInt() and 0xff)
        // Decoding the encoded options gives back equal options.
        assertEquals(options, DownloadsApi.codec.decodeMessage(message))
    }

    @Test
    fun hostErrorsBadArgumentsAndAClearedApi() {
        // A failure the api reports as a PigeonError goes to Dart as its code, message and details.
        val removed = dart.send(channel("removeItem"), DownloadsApi.codec, listOf(record(DownloadItemStateDto.DOWNLOADED)))
        // A PigeonError goes to Dart as [code, message, details]. Its message was built from the
        // item's contentId, c-1.
        assertEquals(listOf("not-found", "no download c-1", null), removed)

        // Any other failure, reported or thrown, goes as its class name and text.
        val unsupported = dart.send(channel("getDownloads"), DownloadsApi.codec, null) as List<*>
        // Only the first two elements are compared.
        assertEquals(listOf("IllegalArgumentException", "java.lang.IllegalArgumentException: unsupported"), unsupported.take(2))
        val thrown = dart.send(channel("startDownload"), DownloadsApi.codec, listOf(options.copy(manifest = ""))) as List<*>
        // An exception thrown inside the handler is answered in the same form as a reported
        // failure.
        assertEquals("IllegalStateException", thrown[0])

        // A record where the options belong fails the cast before the api sees it.
        val mistyped = dart.send(channel("startDownload"), DownloadsApi.codec, listOf(record(DownloadItemStateDto.QUEUED))) as List<*>
        // The codec decodes a DownloadItem, and the handler's cast to DownloadOptions fails.
        assertEquals("ClassCastException", mistyped[0])
        // Two calls were recorded: the removeItem item and the empty-manifest options. The
        // mistyped call recorded nothing.
        assertEquals(2, calls.size)

        // Setting the api to null removes the handlers, so the next send gets a null reply.
        DownloadsApi.setUp(engine.getDartExecutor().getBinaryMessenger(), null)
        assertNull(dart.send(channel("isEnabled"), DownloadsApi.codec, null))
    }

    @Test
    fun hostReportsAnAddedDownloadToDart() {
        // Dart's side answers each message with the given list; [null] is a success for a void
        // message. The returned list collects each message's decoded arguments.
        val added = dart.listen(addedChannel, DownloadsApi2.codec, listOf<Any?>(null))
        var outcome: Result<Unit>? = null
        DownloadsApi2(engine.getDartExecutor().getBinaryMessenger()).sendItemThird(record(DownloadItemStateDto.QUEUED)) { outcome = it }
        // The callback has already run at this point, because the reply arrives during the send.
        assertTrue(outcome!!.isSuccess)
        // Dart got one message, and its argument list held the record.
        assertEquals(listOf(listOf(record(DownloadItemStateDto.QUEUED))), added)

        // Dart answering [code, message, details] fails the send with that error.
        dart.listen(addedChannel, DownloadsApi2.codec, listOf("dart-error", "rejected", null))
        // This time the answer is a three-element list, which the host reads as an error.
        DownloadsApi2(engine.getDartExecutor().getBinaryMessenger()).sendItemThird(record(DownloadItemStateDto.QUEUED)) { outcome = it }
        assertEquals("dart-error", (outcome!!.exceptionOrNull() as PigeonError).code)

        // Nobody listening: a null reply, reported as a channel error.
        DownloadsApi2(engine.getDartExecutor().getBinaryMessenger()).sendEmpty { outcome = it }
        // The expected channel-error code comes from cl.i_2.a and is not written out here.
        assertEquals(cl.i_2.a(32184), (outcome!!.exceptionOrNull() as PigeonError).code)
    }
    /**
     * Two downloads started one after the other: when the SDK then asks the bridge for the first
     * one's request, it gets that content's request, not the latest one's.
     */
    @Test
    fun theSdkGetsTheRequestOfTheContentItAsksFor() {
        // The finally block clears CoreSDK's instance even when an assert fails, so later tests
        // start without it.
        val bridge = CvsdkDownloadManager(engine.getDartExecutor().getBinaryMessenger(), RuntimeEnvironment.getApplication())
        try {
            bridge.startDownload(options) {}
            // The latest request is now for c-2, with a different manifest.
            bridge.startDownload(options.copy(contentId = "c-2", manifest = "http://127.0.0.1:8099/other.mpd")) {}
            var asked: DownloadRequest2? = null
            // If the bridge answered with the latest request, asked would hold c-2.
            bridge.getContentRating("c-1", null, SingleShotCallback({ asked = it }, {}))
            assertEquals("c-1", asked?.contentId)
        } finally {
            CoreSDK.setInstance(null)
        }
    }

    @Test
    fun theSdksDownloadEventsReachDartAsTheirRecords() {
        // Builds channel names the same way as addedChannel: a name id, a separator id and the
        // shared suffix id.
        fun channelOf(name: Int, separator: Int) = PigeonUtils.format(
            StringDecoder.decode(name), PigeonUtils.format(StringDecoder.decode(separator), StringDecoder.decode(31374))
        )
        val removed = dart.listen(channelOf(31389, 31387), DownloadsApi2.codec, listOf<Any?>(null))
        val failed = dart.listen(channelOf(31399, 31397), DownloadsApi2.codec, listOf<Any?>(null))
        // The listener reports through DownloadsApi2 on the same messenger that Dart's side
        // listens on.
        val listener = DownloadManagerListener(DownloadsApi2(engine.getDartExecutor().getBinaryMessenger()))
        // This is the SDK's own DownloadItem type, not the one the channel carries.
        val download = com.sky.core.player.sdk.common.downloads.DownloadItem(
            id = "d-1", url = "http://127.0.0.1:8099/film.mpd", contentId = "c-1", assetId = "t-1",
            state = DownloadState.Paused, transport = ManifestFormat.DASH,
            availableDownloadSizeKb = 500L, estimatedTotalDownloadSizeKb = 2000L,
        )

        listener.onDownloadRemoved(download)
        // single() checks there was exactly one message, and the next line checks it held exactly
        // one argument.
        val sent = removed.single() as List<*>
        val item = sent.single() as DownloadItem
        // The SDK's assetId arrives as transactionId.
        assertEquals(listOf("c-1", "d-1", "t-1"), listOf(item.contentId, item.id, item.transactionId))
        // The SDK's Paused state maps to PAUSED.
        assertEquals(DownloadItemStateDto.PAUSED, item.state)
        assertEquals(500L, item.downloadedSizeKb)
        // 500 kB available out of 2000 kB estimated gives 500 / 2000 = 0.25.
        assertEquals(0.25, item.downloadedFraction, 0.0)

        // A failure goes with its error (the content it concerns, the message) and the item as it stood.
        listener.onDownloadFailed(DownloadException("c-1", "no space", downloadInfo = download.copy(state = DownloadState.Failed)))
        // The failure message carries two arguments: the error, then the item.
        val (error, failedItem) = failed.single() as List<*>
        assertEquals(DownloadError(0L, "c-1", "no space"), error)
        // The state comes from the exception's downloadInfo, whose state was set to Failed.
        assertEquals(DownloadItemStateDto.FAILED, (failedItem as DownloadItem).state)
    }
}

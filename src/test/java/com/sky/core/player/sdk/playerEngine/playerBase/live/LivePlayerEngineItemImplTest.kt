package com.sky.core.player.sdk.playerEngine.playerBase.live

import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.AdStatus
import ads3.CompanionRenderMode
import android.content.Context
import app.download.PlayoutResponse
import app.error.PlayerException
import app.errors.PlayerError
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.ads.AdSignalBundle
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.LiveCSAIPlayerPositionProviderImpl
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.PlayerPositionProvider
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.CompositeStallChecker
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.PlayerStallChecker
import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import player.scte.ScteSignalManager
import timing.TimeRange
import timing.TimeWindow
import java.lang.reflect.Proxy
import com.comcast.helio.runUntil

/**
 * The live engine item plays a live stream from a local server through the helio engine, keeps
 * the playhead within reach of its window, and plays a live preroll's ads first, recovering
 * from an ad that fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine item needs no app of its own
class LivePlayerEngineItemImplTest {

    private lateinit var streams: LocalStreamServer
    private lateinit var scope: CoroutineScope
    private var item: LivePlayerEngineItemImpl? = null

    private class Recorder : PlayerEventListener {
        val states = mutableListOf<PlaybackState>()
        val progress = mutableListOf<Long>()
        val ranges = mutableListOf<TimeWindow>()
        val errors = mutableListOf<PlayerException>()
        val ads = mutableListOf<String>()
        val adErrors = mutableListOf<Pair<String?, String>>()
        override fun onStateChanged(state: PlaybackState) { states += state }
        override fun onPlaybackProgress(currentTimeInMillis: Long, currentTimeWithoutSSAinMillis: Long) { progress += currentTimeInMillis }
        override fun onSeekableRangeChanged(seekableTimeRange: TimeWindow, mainContentSeekableTimeRange: TimeWindow) { ranges += seekableTimeRange }
        override fun onError(error: PlayerException) { errors += error }
        override fun onAdBreakStarted(adBreak: AdBreakData) { ads += "break started ${adBreak.identifier}" }
        override fun onAdBreakEnded(adBreak: AdBreakData) { ads += "break ended ${adBreak.identifier}" }
        override fun onAdStarted(adData: AdData, adBreak: AdBreakData) { ads += "ad started ${adData.identifier}" }
        override fun onAdCompleted(adData: AdData, adBreak: AdBreakData) { ads += "ad completed ${adData.identifier}" }
        override fun onLivePrerollEnded() { ads += "preroll ended" }
        override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
            adErrors += adData?.identifier to adBreak.identifier.orEmpty()
        }
    }

    @Before
    fun start() {
        streams = LocalStreamServer(segments = 1) // ads of 2 s
        FakeAacDecoder.install()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    @After
    fun stop() {
        item?.release()
        scope.cancel()
        streams.close()
    }

    /** The stall checkers read no clock here: stall checking is off (no threshold). */
    private val noClock = object : TimeRange {
        override val startMs: Long = 0L
        override val endMs: Long = 0L
    }

    /** [positionScope]: where the ad provider reads the engine's position. */
    private fun kodein(positionScope: CoroutineScope = scope): DI {
        val playerScope = scope
        return DI {
            bind<Context>() with instance(RuntimeEnvironment.getApplication())
            bind<CoroutineScope>(tag = cl.i_2.a(3563)) with instance(playerScope)
            bind<PlayheadTriggerController<PlayheadTrigger>>() with singleton { PlayheadTriggerControllerImpl(playerScope) }
            bind<PlayerPositionProvider>() with singleton { LiveCSAIPlayerPositionProviderImpl(positionScope) }
            bind<ScteSignalManager>() with singleton { ScteSignalManager() }
            bind<CompositeStallChecker>() with singleton {
                CompositeStallChecker(PlayerStallChecker(noClock, "playhead", "ms", "live"), PlayerStallChecker(noClock, "frames", "", "live"))
            }
        }
    }

    /** The engine item reads nothing of the device here. */
    private val capabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader, arrayOf(HardwareCapabilities::class.java)
    ) { _, _, _ -> throw UnsupportedOperationException() } as HardwareCapabilities

    private fun newItem(di: DI = kodein()) = LivePlayerEngineItemImpl(
        VideoPlayerView(RuntimeEnvironment.getApplication()),
        capabilities,
        PlayerConfiguration(tickIntervalFrequency = 100L),
        PlaybackType.Linear,
        null,
        di,
    ).also { item = it }

    /** An ad whose playback URL ends as a DASH URL does: the stand-in decoder's token s12704. */
    private fun ad(id: String, url: String = streams.adUrl(id)) = AdData(
        name = id, identifier = id, advertiser = null, duration = 2_000L, streamUrl = "$url/s12704",
        status = AdStatus.Unwatched, positionWithinAdBreak = AdPodPosition(0, 1, AdBreakType.PreRoll),
    )

    /** A live preroll break from the ad service (VAM), as the ad add-ons hand it over. */
    private fun prerollBreak(id: String, vararg ads: AdData) = AdBreakData.SimpleAdBreak(
        identifier = id,
        ads = ads.toList(),
        totalDuration = ads.sumOf { it.duration },
        positionWithinStream = AdPodPosition(0, 1, AdBreakType.PreRoll),
        playerType = AdPlacementMode.Main,
        streamType = CompanionRenderMode.Separate,
        startTime = 0L,
        eventSource = AdInsertionInfo(AdInsertionType.CSAI, AdSource.VAM),
    )

    @Test
    fun aLiveItemPlaysALiveStreamWithinItsWindow() {
        val recorder = Recorder()
        val item = newItem()
        item.addPlayerListener(recorder)

        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.liveDashUrl, PlaybackType.Linear), emptyList(), null)
        runUntil(60_000) { item.playerState == PlaybackState.PLAYING && recorder.progress.size >= 3 && recorder.ranges.isNotEmpty() }

        assertEquals(emptyList<PlayerException>(), recorder.errors)
        assertEquals(PlaybackState.PLAYING, item.playerState)
        // The playhead keeps moving on a live stream, within the stream's 30 s live window.
        assertTrue(recorder.progress.toString(), recorder.progress.zipWithNext().all { (a, b) -> b > a })
        val window = recorder.ranges.last()
        assertTrue("$window", window.getDurationMs() in 25_000L..30_000L)
        assertTrue("${recorder.progress} in $window", recorder.progress.last() in window.start..window.end)
        assertTrue("${streams.requests}", streams.requests.any { it.startsWith("/live/") && it.endsWith(".m4s") })
    }

    @Test
    fun aPlayheadFarBehindTheWindowSnapsToItsStartOnlyWhilePlaying() {
        val item = newItem()
        item.setSeekableRange(TimeWindow(600_000L, 660_000L))

        // Before playback has started nothing snaps.
        item.maybeSnapToLiveEdge(560_000L)
        assertNull(item.startPosition)

        item.reportPlayerState(PlaybackState.PLAYING)
        // Within 30 s before the window's start the playhead stays.
        item.maybeSnapToLiveEdge(580_000L)
        assertNull(item.startPosition)
        // Further back it goes to the window's start (the engine starts there: none is built yet).
        item.maybeSnapToLiveEdge(560_000L)
        assertEquals(600_000L, item.startPosition)

        // A stopped item does not snap.
        item.startPosition = null
        item.stop()
        item.maybeSnapToLiveEdge(500_000L)
        assertNull(item.startPosition)
    }

    @Test
    fun aPrerollAdThatFailsIsReportedAndThePrerollRecoversToPlayTheRestThenTheStream() {
        val recorder = Recorder()
        val item = newItem()
        item.addPlayerListener(recorder)

        // The first ad's stream is missing on the server.
        val broken = ad("broken", url = streams.adUrl("broken").replace("/ads/", "/gone/"))
        val preroll = prerollBreak("pre", broken, ad("a2"))
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.liveDashUrl, PlaybackType.Linear), listOf(preroll), null)
        runUntil(60_000) { "preroll ended" in recorder.ads && item.playerState == PlaybackState.PLAYING }

        // The failed ad is an ad error, not a playback error; the engine was rebuilt for the rest.
        assertEquals(listOf<Pair<String?, String>>("broken" to "pre"), recorder.adErrors)
        assertEquals(emptyList<PlayerException>(), recorder.errors)
        assertEquals(
            listOf("break started pre", "ad started broken", "ad started a2", "ad completed a2", "break ended pre", "preroll ended"),
            recorder.ads
        )
        // The second ad played from its own stream, then the live stream.
        val afterAd = streams.requests.indexOf("/ads/a2/eng/seg-1.m4s")
        assertTrue("${streams.requests}", afterAd >= 0)
        assertTrue("${streams.requests}", streams.requests.drop(afterAd).any { it.startsWith("/live/") && it.endsWith(".m4s") })
        assertEquals(PlaybackState.PLAYING, item.playerState)
    }

    @Test
    fun scteSignalsWithinTheLookAheadAreAskedForAdsOnceAndAFailedLookupIsReported() {
        // The test thread waits for the ad provider, so the position is read where it runs.
        val item = newItem(kodein(positionScope = CoroutineScope(Dispatchers.Unconfined)))
        val asked = mutableListOf<Long>()
        val failures = mutableListOf<Pair<PlaybackType, String?>>()
        item.addPlayerListener(object : PlayerEventListener {
            override suspend fun getAdBreaksForScte35(scte35Signal: Pair<Long, String>, currentTimeInMillis: Long, fetchVACData: Boolean): List<AdBreakData> {
                asked += scte35Signal.first
                if (scte35Signal.second == "unreachable") throw NetworkException("ad service down", 503)
                return listOf(
                    AdBreakData.SimpleAdBreak(
                        identifier = "break-${scte35Signal.first}", ads = listOf(ad("a-${scte35Signal.first}")), totalDuration = 2_000L,
                        positionWithinStream = AdPodPosition(0, 1, AdBreakType.MidRoll), playerType = AdPlacementMode.Main,
                        streamType = CompanionRenderMode.Separate, startTime = scte35Signal.first,
                        eventSource = AdInsertionInfo(AdInsertionType.CSAI, AdSource.VAM),
                    )
                )
            }
            override fun onPlaybackException(exception: Exception, playbackType: PlaybackType, origin: String?) {
                failures += playbackType to exception.message
            }
        })

        // The engine found three cues in the stream; the playhead is at 0 (no engine yet).
        item.onAdSignal(AdSignalBundle(listOf(10_000L to "cue", 20_000L to "unreachable", 50_000L to "later")))
        val fetched = runBlocking { item.createAdsSource().fetchSignals() }

        // Only the cues within the 30 s look-ahead are asked for; the unreachable one is reported
        // (as linear playback, the type being unknown) and the other still gives its break.
        assertEquals(listOf(10_000L, 20_000L), asked)
        assertEquals(listOf<Pair<PlaybackType, String?>>(PlaybackType.Linear to "ad service down"), failures)
        assertEquals(listOf("cue"), fetched.map { it.signal })
        // A cue is asked for once.
        assertTrue(runBlocking { item.createAdsSource().fetchSignals() }.isEmpty())
        assertEquals(listOf(10_000L, 20_000L), asked)
    }
}

package com.sky.core.player.sdk.playerEngine.playerBase.vod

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
import app.errors.PlayerError
import app.error.PlayerException
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekController
import com.sky.core.player.sdk.playerEngine.playerBase.seek.VodSeekControllerImpl
import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.lang.reflect.Proxy
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import com.comcast.helio.runUntil

/**
 * The VOD engine item with client-side ad breaks: the engine inserts each break's ads at its
 * place in the stream, and the item reports the break and its ads around them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine item needs no app of its own
class VodPlayerEngineItemImplTest {

    private lateinit var streams: LocalStreamServer
    private lateinit var scope: CoroutineScope
    private var item: VodPlayerEngineItemImpl? = null

    private class Recorder : PlayerEventListener {
        val states = mutableListOf<PlaybackState>()
        val ads = mutableListOf<String>()
        val adErrors = mutableListOf<Pair<String?, String>>()
        val errors = mutableListOf<PlayerException>()
        val completedAds = mutableListOf<AdData>()
        override fun onStateChanged(state: PlaybackState) { states += state }
        override fun onError(error: PlayerException) { errors += error }
        override fun onAdBreakStarted(adBreak: AdBreakData) { ads += "break started ${adBreak.identifier}" }
        override fun onAdBreakEnded(adBreak: AdBreakData) { ads += "break ended ${adBreak.identifier}" }
        override fun onAdStarted(adData: AdData, adBreak: AdBreakData) { ads += "ad started ${adData.identifier}" }
        override fun onAdCompleted(adData: AdData, adBreak: AdBreakData) {
            ads += "ad completed ${adData.identifier}"
            completedAds += adData
        }
        override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
            adErrors += adData?.identifier to adBreak.identifier.orEmpty()
        }
    }

    @Before
    fun start() {
        streams = LocalStreamServer(segments = 1) // content of 2 s; ads of 2 s
        FakeAacDecoder.install()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    @After
    fun stop() {
        item?.release()
        scope.cancel()
        streams.close()
    }

    private fun kodein(seekRules: Boolean = false): DI {
        val playerScope = scope
        return DI {
            if (seekRules) {
                bind<Queue<Pair<Long, Boolean>>>() with singleton { ConcurrentLinkedQueue<Pair<Long, Boolean>>() }
                bind<SeekController>() with singleton { VodSeekControllerImpl(di) }
            }
            bind<Context>() with instance(RuntimeEnvironment.getApplication())
            bind<CoroutineScope>(tag = cl.i_2.a(3563)) with instance(playerScope)
            bind<PlayheadTriggerController<PlayheadTrigger>>() with singleton { PlayheadTriggerControllerImpl(playerScope) }
        }
    }

    /** The engine item reads nothing of the device here. */
    private val capabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader, arrayOf(HardwareCapabilities::class.java)
    ) { _, _, _ -> throw UnsupportedOperationException() } as HardwareCapabilities

    private fun newItem(config: PlayerConfiguration = PlayerConfiguration(tickIntervalFrequency = 100L), seekRules: Boolean = false) =
        VodPlayerEngineItemImpl(
            VideoPlayerView(RuntimeEnvironment.getApplication()),
            capabilities,
            config,
            PlaybackType.VOD,
            null,
            kodein(seekRules),
        ).also { item = it }

    /** An ad whose playback URL ends as a DASH URL does: the stand-in decoder's token s12704. */
    private fun ad(id: String, url: String? = streams.adUrl(id), duration: Long = 2_000L, status: AdStatus = AdStatus.Unwatched) = AdData(
        name = id, identifier = id, advertiser = null, duration = duration, streamUrl = url?.let { "$it/s12704" },
        status = status, positionWithinAdBreak = AdPodPosition(0, 1, AdBreakType.MidRoll),
    )

    /** A client-side break of [ads] at [startTime] ms of the main content, as the ad add-ons hand it over. */
    private fun csaiBreak(id: String, startTime: Long, vararg ads: AdData) = adBreak(id, startTime, CompanionRenderMode.Separate, AdInsertionType.CSAI, *ads)

    /** A break stitched into the stream at [startTime] ms of the stream, as a server-side ad service hands it over. */
    private fun stitchedBreak(id: String, startTime: Long, vararg ads: AdData) = adBreak(id, startTime, CompanionRenderMode.InStream, AdInsertionType.SSAI, *ads)

    private fun adBreak(id: String, startTime: Long, streamType: CompanionRenderMode, insertion: AdInsertionType, vararg ads: AdData) = AdBreakData.SimpleAdBreak(
        identifier = id,
        ads = ads.toList(),
        totalDuration = ads.sumOf { it.duration },
        positionWithinStream = AdPodPosition(0, 1, AdBreakType.MidRoll),
        playerType = AdPlacementMode.Main,
        streamType = streamType,
        startTime = startTime,
        eventSource = AdInsertionInfo(insertion, AdSource.VAM),
    )

    @Test
    fun aClientSideAdBreakPlaysItsAdThenTheMainContent() {
        val recorder = Recorder()
        val item = newItem()
        item.addPlayerListener(recorder)

        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.hlsUrl), listOf(csaiBreak("mid", 1_000L, ad("a1"))), null, enableCSAI = true)
        runUntil(30_000) { PlaybackState.FINISHED in recorder.states }

        assertEquals(emptyList<PlayerException>(), recorder.errors)
        assertEquals(listOf("break started mid", "ad started a1", "ad completed a1", "break ended mid"), recorder.ads)
        // The ad is reported watched once it completed.
        assertEquals(AdStatus.Watched, recorder.completedAds.single().status)
        // The ad played from its own stream, and the main content played on to its end.
        assertTrue("${streams.requests}", "/ads/a1/eng/seg-1.m4s" in streams.requests)
        assertTrue(recorder.states.toString(), recorder.states.indexOf(PlaybackState.PLAYING) < recorder.states.indexOf(PlaybackState.FINISHED))
    }

    @Test
    fun anAdWithoutAStreamIsReportedAndTheRestOfItsBreakPlays() {
        val recorder = Recorder()
        val item = newItem()
        item.addPlayerListener(recorder)

        val adBreak = csaiBreak("mid", 1_000L, ad("broken", url = null), ad("a1"))
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.hlsUrl), listOf(adBreak), null, enableCSAI = true)
        runUntil(30_000) { PlaybackState.FINISHED in recorder.states }

        assertEquals(listOf<Pair<String?, String>>("broken" to "mid"), recorder.adErrors)
        assertEquals(listOf("break started mid", "ad started a1", "ad completed a1", "break ended mid"), recorder.ads)
        assertEquals(emptyList<PlayerException>(), recorder.errors)
    }

    @Test
    fun aSeekJustBeforeAWatchedStitchedBreakLandsAfterItButStaysBeforeAnUnwatchedOne() {
        val longStream = LocalStreamServer(segments = 4) // 8 s
        try {
            val recorder = Recorder()
            val item = newItem(PlayerConfiguration(tickIntervalFrequency = 100L, autoPlay = false), seekRules = true)
            item.addPlayerListener(recorder)
            // Stitched into the stream: a watched break at 2-3 s and an unwatched one at 5-6 s.
            val watched = stitchedBreak("watched", 2_000L, ad("w", duration = 1_000L, status = AdStatus.Watched))
            val unwatched = stitchedBreak("unwatched", 5_000L, ad("u", duration = 1_000L))
            item.loadAdBreak(PlayoutResponse.createFromUrl(longStream.hlsUrl), listOf(watched, unwatched), null, enableCSAI = false)
            runUntil(30_000) { item.playerState == PlaybackState.PAUSED }

            // 1.5 s of main content lies within 1.05 s before the watched break: the seek skips it.
            item.seekTo(1_500L, true)
            assertTrue(recorder.states.toString(), PlaybackState.SEEKING in recorder.states)
            runUntil(30_000) { item.helioController?.position == 4_050L }
            assertEquals(4_050L, item.helioController?.position)

            // 3.5 s of main content is 4.5 s of the stream, just before the unwatched break: the seek
            // stays there, so the break plays next.
            item.seekTo(3_500L, true)
            runUntil(30_000) { item.helioController?.position == 4_500L }
            assertEquals(4_500L, item.helioController?.position)
        } finally {
            item?.release()
            item = null
            longStream.close()
        }
    }
}

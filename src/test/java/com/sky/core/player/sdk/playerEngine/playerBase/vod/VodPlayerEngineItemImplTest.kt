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
import android.os.Looper
import app.download.PlayoutResponse
import app.errors.PlayerError
import app.error.PlayerException
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.time.Duration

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

    private fun kodein(): DI {
        val playerScope = scope
        return DI {
            bind<Context>() with instance(RuntimeEnvironment.getApplication())
            bind<CoroutineScope>(tag = cl.i_2.a(3563)) with instance(playerScope)
            bind<CoroutineScope>(tag = cl.i_2.a(3564)) with instance(playerScope)
            bind<PlayheadTriggerController<PlayheadTrigger>>() with singleton { PlayheadTriggerControllerImpl(playerScope) }
        }
    }

    /** The engine item reads nothing of the device here. */
    private val capabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader, arrayOf(HardwareCapabilities::class.java)
    ) { _, _, _ -> throw UnsupportedOperationException() } as HardwareCapabilities

    private fun newItem() = VodPlayerEngineItemImpl(
        VideoPlayerView(RuntimeEnvironment.getApplication()),
        capabilities,
        PlayerConfiguration(tickIntervalFrequency = 100L),
        PlaybackType.VOD,
        null,
        kodein(),
    ).also { item = it }

    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }

    /** An ad whose playback URL ends as a DASH URL does: the stand-in decoder's token s12704. */
    private fun ad(id: String, url: String = streams.adUrl(id)) = AdData(
        name = id, identifier = id, advertiser = null, duration = 2_000L, streamUrl = "$url/s12704",
        status = AdStatus.Unwatched, positionWithinAdBreak = AdPodPosition(0, 1, AdBreakType.MidRoll),
    )

    /** A client-side break of [ads] at [startTime] ms of the main content, as the ad add-ons hand it over. */
    private fun csaiBreak(id: String, startTime: Long, vararg ads: AdData) = AdBreakData.SimpleAdBreak(
        identifier = id,
        ads = ads.toList(),
        totalDuration = ads.sumOf { it.duration },
        positionWithinStream = AdPodPosition(0, 1, AdBreakType.MidRoll),
        playerType = AdPlacementMode.Main,
        streamType = CompanionRenderMode.Separate,
        startTime = startTime,
        eventSource = AdInsertionInfo(AdInsertionType.CSAI, AdSource.VAM),
    )

    @Test
    fun aClientSideAdBreakPlaysItsAdThenTheMainContent() {
        val recorder = Recorder()
        val item = newItem()
        item.addPlayerListener(recorder)

        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.hlsUrl), listOf(csaiBreak("mid", 1_000L, ad("a1"))), null, enableCSAI = true)
        runUntil { PlaybackState.FINISHED in recorder.states }

        assertEquals(emptyList<PlayerException>(), recorder.errors)
        assertEquals(listOf("break started mid", "ad started a1", "ad completed a1", "break ended mid"), recorder.ads)
        // The ad is reported watched once it completed.
        assertEquals(AdStatus.Watched, recorder.completedAds.single().status)
        // The ad played from its own stream, and the main content played on to its end.
        assertTrue("${streams.requests}", "/ads/a1/eng/seg-1.m4s" in streams.requests)
        assertTrue(recorder.states.toString(), recorder.states.indexOf(PlaybackState.PLAYING) < recorder.states.indexOf(PlaybackState.FINISHED))
    }
}

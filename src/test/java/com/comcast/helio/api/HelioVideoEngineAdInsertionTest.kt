package com.comcast.helio.api

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player
import app.stream.ManifestSource
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.ads.Ad
import com.comcast.helio.ads.AdBreak
import com.comcast.helio.ads.InsertionMode
import com.comcast.helio.ads.SignalFetcher
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.comcast.helio.subscription.AdBreakInfo
import com.comcast.helio.subscription.AdIdentifiers
import com.comcast.helio.subscription.AdLoadError
import com.comcast.helio.subscription.Idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.comcast.helio.runUntil

/**
 * Ad breaks that an alt-content provider in INSERT mode hands over play inside a multi-period
 * DASH stream at their times in it, each inside its own period, and the subscribers hear each ad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelioVideoEngineAdInsertionTest {

    private val streams = LocalStreamServer(segments = 1) // periods of 2 s; ads of 2 s

    @After
    fun stop() = streams.close()

    private val adInfos = mutableListOf<AdBreakInfo>()
    private val completed = mutableListOf<AdIdentifiers>()
    private val loadErrors = mutableListOf<AdLoadError>()

    /** An ad whose playback URL ends as a DASH URL does: the stand-in decoder's token s12704. */
    private fun ad(id: String, at: String = streams.adUrl(id)) = Ad(id, "$at/s12704", 2_000_000L)

    /** Builds and plays the two-period stream with [adBreaks] inserted, to its end. */
    private fun playWithInsertedAds(adBreaks: List<AdBreak>): HelioVideoEngine {
        FakeAacDecoder.install()
        val context = RuntimeEnvironment.getApplication()
        val container = FrameLayout(context)
        val overlay = View(context)
        val views = object : PlayerViewProvider {
            override fun getSurfaceView(): View? = null
            override fun getContainer(): ViewGroup = container
            override fun getOverlayView(): View = overlay
        }
        val manifest = object : ManifestSource {
            override val manifestUrl = streams.multiPeriodDashUrl
            override val manifest: Any = streams.multiPeriodDashUrl
        }
        var fetched = false
        val fetcher = object : SignalFetcher {
            override suspend fun fetchSignals() = adBreaks.also { fetched = true }
            override val insertionMode = InsertionMode.INSERT
        }
        val factory = DefaultPlayerFactory(PlayerConfig())
        val engine = HelioVideoEngineBuilder()
            .setPlayerComponentFactory(factory)
            .setAsyncAltContentProvider(fetcher)
            .subscribe<AdBreakInfo> { adInfos += it }
            .subscribe<AdIdentifiers> { completed += it }
            .subscribe<AdLoadError> { loadErrors += it }
            .setShouldAutoPlay(false)
            .build(context, manifest, views)
        // The stream is prepared (its manifest loaded) before it plays.
        engine.resume()
        runUntil(30_000) { engine.currentPlaybackState == Player.STATE_READY }
        // The provider is asked for its breaks on Idle, which the HLS playlist parser posts once
        // the stream's playlist has loaded; the DASH parser posts none, so the test posts it.
        factory.eventSubscriptionManager!!.post(Idle)
        // The breaks come from a background fetch and are handed to the main thread; playback
        // starts once they are in.
        runUntil(30_000) { fetched }
        repeat(10) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        engine.setPlayWhenReady(true)
        runUntil(30_000) { engine.currentPlaybackState == Player.STATE_ENDED }
        return engine
    }

    @Test
    fun insertedAdsPlayInsideEachPeriodOfAMultiPeriodStream() {
        // One break 1 s into the first period, one 1 s into the second (which starts at 2 s).
        val engine = playWithInsertedAds(listOf(
            AdBreak("b1", listOf(ad("a1")), 1_000_000L),
            AdBreak("b2", listOf(ad("a2")), 3_000_000L),
        ))

        assertEquals(Player.STATE_ENDED, engine.currentPlaybackState)
        assertEquals(listOf(AdBreakInfo("b1", "a1"), AdBreakInfo("b2", "a2")), adInfos)
        assertEquals(listOf(AdIdentifiers("b1", "a1"), AdIdentifiers("b2", "a2")), completed)
        assertTrue(loadErrors.isEmpty())
        // From the first ad on, the ads and the second period load in playing order.
        val requests = streams.requests.toList()
        val fromFirstAd = requests.drop(requests.indexOf("/ads/a1/eng/seg-1.m4s"))
        val order = listOf("/ads/a1/eng/seg-1.m4s", "/multi/p1/eng/seg-1.m4s", "/ads/a2/eng/seg-1.m4s")
            .map { fromFirstAd.indexOf(it) }
        assertTrue("$requests", order.all { it >= 0 } && order == order.sorted())
        engine.release()
    }

    @Test
    fun anAdThatFailsToLoadIsReportedAndPassedOver() {
        // The first break's ad is missing on the server (404): it is reported once as the
        // break's load error, never as an ad that played, and the rest plays on.
        val missing = streams.adUrl("a1").replace("/ads/", "/missing/")
        val engine = playWithInsertedAds(listOf(
            AdBreak("b1", listOf(ad("a1", missing)), 1_000_000L),
            AdBreak("b2", listOf(ad("a2")), 3_000_000L),
        ))

        assertEquals(Player.STATE_ENDED, engine.currentPlaybackState)
        assertEquals(listOf("b1" to "a1"), loadErrors.map { it.adBreakId to it.adId })
        assertEquals(listOf(AdBreakInfo("b2", "a2")), adInfos)
        assertEquals(listOf(AdIdentifiers("b2", "a2")), completed)
        assertTrue("${streams.requests}", "/multi/p1/eng/seg-1.m4s" in streams.requests)
        engine.release()
    }
}

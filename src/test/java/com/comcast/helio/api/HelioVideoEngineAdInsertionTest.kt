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
import com.comcast.helio.subscription.Idle
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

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

    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }

    @Test
    fun insertedAdsPlayInsideEachPeriodOfAMultiPeriodStream() {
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
        // An ad's playback URL must end as a DASH URL does: the stand-in decoder's token s12704.
        fun ad(id: String) = Ad(id, streams.adUrl("$id/s12704"), 2_000_000L)
        val fetcher = object : SignalFetcher {
            // One break 1 s into the first period, one 1 s into the second (which starts at 2 s).
            override suspend fun fetchSignals() = listOf(
                AdBreak("b1", listOf(ad("a1")), 1_000_000L),
                AdBreak("b2", listOf(ad("a2")), 3_000_000L),
            )
            override val insertionMode = InsertionMode.INSERT
        }
        val factory = DefaultPlayerFactory(PlayerConfig())
        val adInfos = mutableListOf<AdBreakInfo>()
        val completed = mutableListOf<AdIdentifiers>()
        val engine = HelioVideoEngineBuilder()
            .setPlayerComponentFactory(factory)
            .setAsyncAltContentProvider(fetcher)
            .subscribe<AdBreakInfo> { adInfos += it }
            .subscribe<AdIdentifiers> { completed += it }
            .build(context, manifest, views)
        // The provider is asked for its breaks on Idle, which the HLS playlist parser posts when
        // the stream's playlist has loaded; the DASH parser posts none, so the test posts it.
        factory.eventSubscriptionManager!!.post(Idle)

        engine.resume()
        runUntil { engine.currentPlaybackState == Player.STATE_ENDED }

        assertEquals(Player.STATE_ENDED, engine.currentPlaybackState)
        assertEquals(listOf(AdBreakInfo("b1", "a1"), AdBreakInfo("b2", "a2")), adInfos)
        assertEquals(listOf(AdIdentifiers("b1", "a1"), AdIdentifiers("b2", "a2")), completed)
        val order = listOf("/multi/p0/eng/seg-1.m4s", "/ads/a1/eng/seg-1.m4s", "/multi/p1/eng/seg-1.m4s", "/ads/a2/eng/seg-1.m4s")
            .map { streams.requests.indexOf(it) }
        assertTrue("${streams.requests}", order.all { it >= 0 } && order == order.sorted())
        engine.release()
    }
}

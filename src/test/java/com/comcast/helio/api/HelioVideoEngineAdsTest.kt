package com.comcast.helio.api

import ads.preroll.HelioAdBreakData
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player
import app.stream.ManifestSource
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.ads.Ad
import com.comcast.helio.ads.AdBreak
import com.comcast.helio.subscription.AdBreakIdState
import com.comcast.helio.subscription.AdBreakInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.comcast.helio.runUntil

/**
 * A preroll ad break (as the SDK hands it to the builder) plays its ads before the stream, and the
 * engine's subscribers hear each ad start and the break end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelioVideoEngineAdsTest {

    private val streams = LocalStreamServer(segments = 1) // 2 s each, ads and stream

    @After
    fun stop() = streams.close()

    @Test
    fun prerollAdsPlayBeforeTheStreamWithAdEvents() {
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
            override val manifestUrl = streams.dashUrl
            override val manifest: Any = streams.dashUrl
        }
        // An ad's playback URL must end as a DASH or HLS URL does; the stand-in string decoder
        // gives the DASH ending as the token s12704.
        val ads = listOf("a1", "a2").map { id ->
            Ad(id, streams.adUrl("$id/s12704"), 2_000_000L, adTagUrl = streams.adUrl("$id/tag"))
        }
        val adInfos = mutableListOf<AdBreakInfo>()
        val breakEnds = mutableListOf<AdBreakIdState>()
        val engine = HelioVideoEngineBuilder()
            .setLivePrerollSetUpData(HelioAdBreakData(listOf(AdBreak("b1", ads, 0L))))
            .subscribe<AdBreakInfo> { adInfos += it }
            .subscribe<AdBreakIdState> { breakEnds += it }
            .build(context, manifest, views)

        engine.resume()
        runUntil { engine.currentPlaybackState == Player.STATE_ENDED }

        assertEquals(Player.STATE_ENDED, engine.currentPlaybackState)
        assertEquals(listOf(AdBreakInfo("b1", "a1"), AdBreakInfo("b1", "a2")), adInfos)
        assertEquals(listOf(AdBreakIdState("b1")), breakEnds)
        val order = listOf("/ads/a1/eng/seg-1.m4s", "/ads/a2/eng/seg-1.m4s", "/dash/eng/seg-1.m4s")
            .map { streams.requests.indexOf(it) }
        assertTrue("${streams.requests}", order.all { it >= 0 } && order == order.sorted())
        engine.release()
    }
}

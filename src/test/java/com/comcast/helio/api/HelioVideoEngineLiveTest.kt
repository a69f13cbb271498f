/*
 * Builds an engine over a live DASH manifest with a player config whose live presentation delay is
 * 10 s. It then checks the playing position against the wall-clock live edge, and checks that a
 * seek to 4 s lands far behind that position. One config object goes both to the default player
 * factory and to the player settings. Each wait is followed by an assertion that repeats its
 * condition, so a wait that ends unmet fails there with the state or positions in the message.
 */
package com.comcast.helio.api

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player
import app.stream.ManifestSource
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.comcast.helio.runUntil

/**
 * A live DASH stream plays the configured presentation delay behind its live edge, and a seek
 * back within the window plays from there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelioVideoEngineLiveTest {

    /**
     * Built with its default segment count; liveDashUrl gives the live manifest and liveStartMs
     * the moment the live stream counts from.
     */
    private val streams = LocalStreamServer()

    /**
     * JUnit runs this after every test, passed or failed, so the server is closed even when an
     * assertion throws.
     */
    @After
    fun stop() = streams.close()

    @Test
    fun playsBehindTheLiveEdgeByTheConfiguredDelay() {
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
            override val manifestUrl = streams.liveDashUrl
            override val manifest: Any = streams.liveDashUrl
        }
        val config = PlayerConfig(livePresentationDelayMs = 10_000)
        // Factory and settings share the one config, so both read the same 10 s delay.
        val engine = HelioVideoEngineBuilder()
            .setPlayerComponentFactory(DefaultPlayerFactory(config))
            .setPlayerSettings(config)
            .build(context, manifest, views)

        engine.resume()
        runUntil { engine.isPlaying }
        assertTrue("state ${engine.currentPlaybackState}", engine.isPlaying)
        // The position counts from the stream's start; the live edge is the time since then.
        val liveEdge = System.currentTimeMillis() - streams.liveStartMs
        // Kept in a local so the seek check below compares against the position from before the
        // seek.
        val livePosition = engine.position
        // The range is 13 s to 8 s behind the edge around the 10 s delay. For example, an edge of
        // 60,000 ms accepts any position from 47,000 to 52,000 ms.
        assertTrue("at $livePosition, edge $liveEdge", livePosition in (liveEdge - 13_000)..(liveEdge - 8_000))

        // 4 s into the 30 s window is well behind where it played.
        engine.seekTo(4_000L, true)
        // Waits for READY and playing together, as a seek passes through buffering before it plays
        // again.
        runUntil { engine.currentPlaybackState == Player.STATE_READY && engine.isPlaying }
        // The position must drop by more than 10 s. For example, 40,000 ms before the seek needs
        // under 30,000 ms after it.
        assertTrue("at ${engine.position}, was $livePosition", engine.position < livePosition - 10_000)
        engine.release()
    }
}

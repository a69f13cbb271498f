/*
 * Builds engines with autoplay off over a four-segment, two-language DASH stream. The tests check
 * which audio segments the server was asked for after preferred-language changes, seeks and an
 * audio filter. started stores each engine in the engine field so stop can release it after the
 * test. Every test must therefore call started, because stop reads that lateinit field. The tests
 * wait only for READY after resume and read the request log to tell which language loaded.
 */
package com.comcast.helio.api

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player
import app.stream.ManifestSource
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.api.player.trackselection.AudioTrackFilter
import app.track.AudioTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.comcast.helio.runUntil

/**
 * Track selection and seeking through the engine on a DASH stream with two audio languages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelioVideoEngineTrackTest {

    private lateinit var streams: LocalStreamServer
    private lateinit var engine: HelioVideoEngine

    @Before
    fun start() {
        streams = LocalStreamServer(segments = 4) // 8 s
        FakeAacDecoder.install()
    }

    private fun buildEngine(filter: AudioTrackFilter?): HelioVideoEngine {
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
        // Autoplay off means playback moves past READY only when a test calls play.
        return HelioVideoEngineBuilder().setShouldAutoPlay(false).setAudioTrackFilter(filter).build(context, manifest, views)
    }

    @After
    fun stop() {
        // Throws an uninitialized-property error if the test never called started, since engine is
        // lateinit.
        engine.release()
        streams.close()
    }

    /**
     * Builds and stores the engine in one step so stop can release it.
     */
    private fun started(filter: AudioTrackFilter? = null): HelioVideoEngine = buildEngine(filter).also { engine = it }

    @Test
    fun preferredAudioLanguageChoosesTheTrackThatLoads() {
        val engine = started()
        // Set before resume, so the first selection already picks German and no English segment is
        // loaded.
        engine.setPreferredLanguages(listOf("de"))
        engine.resume()
        runUntil { engine.currentPlaybackState == Player.STATE_READY }

        // The track list keeps the manifest's order, English first, whatever language is
        // preferred.
        assertEquals(listOf("en", "de"), engine.getTrackInfo().audioTracks.map { it.language })
        assertTrue(streams.requests.toString(), "/dash/deu/seg-1.m4s" in streams.requests)
        assertFalse(streams.requests.toString(), "/dash/eng/seg-1.m4s" in streams.requests)

        // Changed while READY; waiting for English's last segment, seg-4, shows playback carried
        // on in English after the switch.
        engine.setPreferredLanguages(listOf("en"))
        engine.play()
        runUntil { "/dash/eng/seg-4.m4s" in streams.requests }
        assertTrue(streams.requests.toString(), "/dash/eng/seg-4.m4s" in streams.requests)
    }

    @Test
    fun theMaximumAudioChannelCountIsThatOfThePlayingAudioTrack() {
        val engine = started()
        engine.resume()
        runUntil { engine.currentPlaybackState == Player.STATE_READY }

        val audio = engine.getTrackInfo().defaultAudioTrack
        assertTrue(audio != null)
        // Compares with the default audio track, the one the engine selected after READY.
        assertEquals(audio!!.channelCount, engine.maxAudioChannelCount)
    }

    @Test
    fun seeksForwardAndBackWithinTheStream() {
        val engine = started()
        engine.resume()
        runUntil { engine.currentPlaybackState == Player.STATE_READY }

        engine.seekTo(5000L, true)
        runUntil { engine.currentPlaybackState == Player.STATE_READY && engine.position == 5000L }
        assertEquals(5000L, engine.position)
        // 5 s falls in the third 2 s segment, which spans 4 to 6 s, so seg-3 must have been
        // requested.
        assertTrue(streams.requests.toString(), "/dash/eng/seg-3.m4s" in streams.requests)

        // 4000 ms back from 5000 lands on 1000, inside seg-1.
        engine.seekBackward(4000, true)
        runUntil { engine.currentPlaybackState == Player.STATE_READY && engine.position == 1000L }
        assertEquals(1000L, engine.position)
    }

    @Test
    fun theAudioFilterDecidesWhichTracksMayPlay() {
        // The filter keeps German only; English stays out even though it comes first.
        val engine = started(object : AudioTrackFilter {
            override fun filter(audioTracks: List<AudioTrack>) = audioTracks.filter { it.language == "de" }
        })
        engine.resume()
        runUntil { engine.currentPlaybackState == Player.STATE_READY }

        assertTrue(streams.requests.toString(), "/dash/deu/seg-1.m4s" in streams.requests)
        // Checks every English segment rather than just the first, so no English audio was loaded
        // at any point.
        assertFalse(streams.requests.toString(), streams.requests.any { it.startsWith("/dash/eng/seg-") })
        assertEquals("de", engine.getTrackInfo().defaultAudioTrack?.language)
    }
}

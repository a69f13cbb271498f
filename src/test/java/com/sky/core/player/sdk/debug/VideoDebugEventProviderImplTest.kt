/*
 * Plays a short local DASH stream through the engine from start to end and checks what a provider
 * wired into the engine's builder passes to its player listeners. The provider is created over the
 * builder before build is called. One listener is added before playback, and a second only after
 * playback has ended; the second must be handed just the last state and the last duration. The
 * stream server and the fake AAC decoder are set up for each test, and they are torn down together
 * with the engine.
 */
package com.sky.core.player.sdk.debug

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player
import app.stream.ManifestSource
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.api.PlayerViewProvider
import com.sky.core.player.sdk.common.PlaybackState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.comcast.helio.runUntil

/**
 * The debug overlay's event provider turns the engine's events into the overlay's listener calls,
 * and a listener added later hears the latest of each.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine needs no app of its own
class VideoDebugEventProviderImplTest {

    private lateinit var streams: LocalStreamServer
    /**
     * Nullable so that stop releases only an engine a test actually built.
     */
    private var engine: HelioVideoEngine? = null

    private class Recorder : PlayerListener {
        val states = mutableListOf<PlaybackState>()
        val durations = mutableListOf<Long>()
        val audioTracks = mutableListOf<String?>()
        override fun onPlayerState(state: PlaybackState) { states += state }
        override fun onDuration(duration: Long) { durations += duration }
        /**
         * Only tracks of type 1 are kept, and for those the codec argument is recorded; the test
         * below expects it to hold the language code.
         */
        override fun onTrackSelected(type: Int, id: String?, codec: String?, secure: Boolean, properties: Map<String, Any>) {
            if (type == 1) audioTracks += codec
        }
    }

    @Before
    fun start() {
        streams = LocalStreamServer(segments = 2) // 4 s, two audio languages
        FakeAacDecoder.install()
    }

    @After
    fun stop() {
        // The engine is released first, while the server it streams from is still open.
        engine?.release()
        streams.close()
    }

    @Test
    fun theOverlayHearsThePlaybackAndALateListenerHearsTheLatestOfEachEvent() {
        val context = RuntimeEnvironment.getApplication()
        val container = FrameLayout(context)
        val overlay = View(context)
        val views = object : PlayerViewProvider {
            // No surface is given, so playback runs without one.
            override fun getSurfaceView(): View? = null
            override fun getContainer(): ViewGroup = container
            override fun getOverlayView(): View = overlay
        }
        val source = object : ManifestSource {
            override val manifestUrl = streams.dashUrl
            override val manifest: Any = streams.dashUrl
        }
        val builder = HelioVideoEngineBuilder().setShouldAutoPlay(true)
        // Made from the builder before build() is called, so the provider can only hook in through
        // the builder.
        val provider = VideoDebugEventProviderImpl(builder)
        val early = Recorder()
        // Added before playback starts, so this listener hears each event as it happens.
        provider.addListener(early)
        val engine = builder.build(context, source, views).also { engine = it }
        engine.resume()
        // Both conditions are awaited, because the engine reaching its ended state does not by
        // itself show that FINISHED has reached the listener.
        runUntil { engine.currentPlaybackState == Player.STATE_ENDED && PlaybackState.FINISHED in early.states }

        assertTrue(early.states.toString(), early.states.containsAll(listOf(PlaybackState.PLAYING, PlaybackState.FINISHED)))
        // The stream is two segments, 4 s in all, so the last duration must fall between 3900 and
        // 4000 ms.
        assertTrue(early.durations.toString(), early.durations.last() in 3_900L..4_000L)
        // The selected audio track (English, the first) is reported by its language.
        assertEquals("en", early.audioTracks.last())

        val late = Recorder()
        provider.addListener(late)
        // A listener added late is replayed only the latest state and the latest duration, one
        // call each, not the whole history.
        assertEquals(listOf(PlaybackState.FINISHED), late.states)
        assertEquals(listOf(early.durations.last()), late.durations)
    }
}

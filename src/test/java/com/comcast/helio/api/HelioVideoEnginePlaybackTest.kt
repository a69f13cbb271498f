/*
 * Plays streams through the engine that HelioVideoEngineBuilder builds with its default factory: a
 * progressive MP3 from LocalMp3Server, and DASH, HLS and Smooth Streaming from LocalStreamServer.
 * The tests check state events, seeking, pause and resume, performance metrics, and the error a
 * missing manifest gives. Servers start fresh in startServer and close in stopServer, so each
 * test's request log begins empty. Listeners are registered with subscribe before build, and the
 * tests read what they collected after waiting on engine state. playToTheEnd holds the steps the
 * three adaptive formats share, and each format test then checks that the last segment of its own
 * URL layout was requested.
 */
package com.comcast.helio.api

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player
import app.stream.ManifestSource
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.player.LocalMp3Server
import androidx.media3.datasource.HttpDataSource
import com.comcast.helio.subscription.ExceptionEvent
import com.comcast.helio.subscription.MediaDuration
import com.comcast.helio.subscription.PlaybackStateChangedEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.comcast.helio.subscription.PlayerState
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
 * The engine as the SDK builds it (HelioVideoEngineBuilder over the default player factory) plays
 * a stream from a local server, and its subscribers get the state changes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine needs no app of its own
class HelioVideoEnginePlaybackTest {

    /**
     * lateinit because both servers are created in startServer, anew for every test.
     */
    private lateinit var server: LocalMp3Server
    private lateinit var streams: LocalStreamServer

    @Before
    fun startServer() {
        server = LocalMp3Server(frames = 200) // 5 s
        streams = LocalStreamServer(segments = 3) // 6 s, two audio languages
        // Installed before any test builds an engine.
        FakeAacDecoder.install()
    }

    @After
    fun stopServer() {
        server.close()
        streams.close()
    }

    /**
     * Returns new views on every call, from the Robolectric application, with no surface view.
     */
    private fun viewProvider(): PlayerViewProvider {
        val context = RuntimeEnvironment.getApplication()
        val container = FrameLayout(context)
        val overlay = View(context)
        return object : PlayerViewProvider {
            override fun getSurfaceView(): View? = null
            override fun getContainer(): ViewGroup = container
            override fun getOverlayView(): View = overlay
        }
    }

    private fun manifest(url: String) = object : ManifestSource {
        override val manifestUrl = url
        override val manifest: Any = url
    }

    @Test
    fun playsAProgressiveStreamToTheEndWithStateEvents() {
        val states = mutableListOf<PlayerState>()
        val engine = HelioVideoEngineBuilder()
            .subscribe<PlaybackStateChangedEvent> { states += it.newPlaybackState }
            .build(RuntimeEnvironment.getApplication(), manifest(server.url), viewProvider())

        engine.resume() // hands the stream to the player
        runUntil { engine.isPlaying }
        assertTrue("playing, state ${engine.currentPlaybackState}", engine.isPlaying)

        engine.seekTo(3000L, true)
        runUntil { engine.currentPlaybackState == Player.STATE_READY }
        // Allows up to 500 ms of play between reaching READY and reading the position. For
        // example, 3,420 passes and 3,600 fails.
        assertTrue("at ${engine.position}", engine.position in 3000L..3500L) // it plays on from 3 s

        runUntil { engine.currentPlaybackState == Player.STATE_ENDED }
        assertEquals(Player.STATE_ENDED, engine.currentPlaybackState)
        // containsAll ignores order and repeats, so extra changes such as a second BUFFERING after
        // the seek still pass.
        assertTrue(states.toString(), states.containsAll(listOf(PlayerState.BUFFERING, PlayerState.READY, PlayerState.ENDED)))
        assertTrue(engine.performanceMetrics.totalBytes > 0)
        engine.release()
    }

    @Test
    fun aSeekIsTimedInThePerformanceMetrics() {
        val engine = HelioVideoEngineBuilder()
            .build(RuntimeEnvironment.getApplication(), manifest(server.url), viewProvider())
        engine.resume()
        runUntil { engine.isPlaying }

        // The seek's start and its end come as two state events; the metrics hear both.
        engine.seekTo(3000L, true)
        // A negative lastSeekTime is read as no seek timed yet; any value of 0 or more means one
        // was recorded.
        runUntil { engine.performanceMetrics.lastSeekTime >= 0L }
        assertTrue("${engine.performanceMetrics.lastSeekTime}", engine.performanceMetrics.lastSeekTime >= 0L)
        engine.release()
    }

    /**
     * Plays [url] to the end through the engine, paused and resumed on the way; returns the states
     * its subscriber heard. The manifest's parser reports the stream's duration.
     */
    private fun playToTheEnd(url: String): List<PlayerState> {
        val states = mutableListOf<PlayerState>()
        val errors = mutableListOf<PlayerErrorEvent>()
        val durations = mutableListOf<MediaDuration>()
        val engine = HelioVideoEngineBuilder()
            .subscribe<PlaybackStateChangedEvent> { states += it.newPlaybackState }
            .subscribe<PlayerErrorEvent> { errors += it }
            .subscribe<MediaDuration> { durations += it }
            .build(RuntimeEnvironment.getApplication(), manifest(url), viewProvider())
        engine.resume()
        runUntil { engine.isPlaying }
        assertTrue("playing, state ${engine.currentPlaybackState}", engine.isPlaying)
        // Plays at least 1 s before pausing, so the pause point lies inside the stream rather than
        // at its start.
        runUntil { engine.position >= 1000L }
        assertTrue("at ${engine.position}", engine.position >= 1000L)
        // paused, then resumed: it plays on from the pause point
        engine.pause()
        // Read right after pause, this is the pause point; playback after resume must pass it,
        // e.g. paused at 1,040 needs over 1,040.
        val paused = engine.position
        engine.resume()
        runUntil { engine.isPlaying && engine.position > paused }
        assertTrue("at ${engine.position}, paused at $paused", engine.isPlaying && engine.position > paused)
        runUntil { engine.currentPlaybackState == Player.STATE_ENDED }
        assertEquals(Player.STATE_ENDED, engine.currentPlaybackState)
        // Compared with an empty list so a failure prints whatever errors arrived.
        assertEquals(emptyList<PlayerErrorEvent>(), errors)
        assertTrue(durations.toString(), durations.isNotEmpty())
        engine.release()
        return states
    }

    @Test
    fun playsADashStream() {
        val states = playToTheEnd(streams.dashUrl)
        assertTrue(states.toString(), states.containsAll(listOf(PlayerState.BUFFERING, PlayerState.READY, PlayerState.ENDED)))
        // With 2 s segments, three segments make 6 s and seg-3 is the last one, so its request
        // shows the stream was read to the end.
        assertTrue(streams.requests.toString(), "/dash/eng/seg-3.m4s" in streams.requests)
    }

    @Test
    fun playsAnHlsStream() {
        val states = playToTheEnd(streams.hlsUrl)
        // Only the last state is checked: ENDED must be the final change the subscriber heard.
        assertEquals(PlayerState.ENDED, states.last())
        assertTrue(streams.requests.toString(), "/hls/eng/seg-3.m4s" in streams.requests)
    }

    @Test
    fun playsASmoothStreamingStream() {
        val states = playToTheEnd(streams.ssUrl)
        assertEquals(PlayerState.ENDED, states.last())
        // Smooth Streaming asks for fragments by start time, so the third fragment starts at twice
        // SEGMENT_DURATION in the server's time units.
        assertTrue(streams.requests.toString(), streams.requests.any { it.contains("Fragments(audio_eng=${2 * LocalStreamServer.SEGMENT_DURATION})") })
    }

    @Test
    fun aMissingStreamEndsInASourceErrorAfterTheRetriesTheRulesAllow() {
        val errors = mutableListOf<PlayerErrorEvent>()
        // Only the file name changes, so the server is still reached but answers with an error
        // code.
        val missing = streams.dashUrl.replace("manifest.mpd", "missing.mpd")
        val engine = HelioVideoEngineBuilder()
            .subscribe<PlayerErrorEvent> { errors += it }
            .build(RuntimeEnvironment.getApplication(), manifest(missing), viewProvider())
        engine.resume()
        runUntil { errors.isNotEmpty() }

        // The retries raise no events of their own; only the final failure reaches the subscriber.
        assertEquals(1, errors.size)
        val error = errors[0].error
        assertTrue("$error", error is ExceptionEvent) // a source error
        assertTrue("${error.exception}", error.exception is HttpDataSource.InvalidResponseCodeException)
        // The first load and the three retries a bad response gets.
        assertEquals(4, streams.requests.count { it == "/dash/missing.mpd" })
        engine.release()
    }
}

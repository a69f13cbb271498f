package com.comcast.helio.subscription

import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * media3 plays a small progressive stream from a local HTTP server under Robolectric, and the
 * engine's forwarder hands its state and position events through the engine's subscription fan-out
 * to a subscriber. (The engine's own wrapper, ExoWrapper, is not in the build yet: this is the
 * layer below it, a player built with the same builder settings.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine needs no app of its own
class ProgressivePlaybackEventsTest {

    private class Subscriber : EventSubscriptionManager {
        val events = mutableListOf<Event>()
        override fun post(event: Event) { events.add(event) }
        override fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun release() {}
    }

    private lateinit var server: HttpServer

    /** One second of constant-bitrate MPEG-1 Layer III: 40 frames of 417 bytes (128 kbit/s, 44.1 kHz). */
    private val mp3: ByteArray = ByteArray(40 * 417).also { bytes ->
        for (frame in 0 until 40) {
            val at = frame * 417
            bytes[at] = 0xFF.toByte(); bytes[at + 1] = 0xFB.toByte(); bytes[at + 2] = 0x90.toByte(); bytes[at + 3] = 0x00
        }
    }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/clip.mp3") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            exchange.sendResponseHeaders(200, mp3.size.toLong())
            exchange.responseBody.use { it.write(mp3) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    @Test
    fun playsToTheEndWithStateAndPositionEvents() {
        val subscriber = Subscriber()
        val subscriptions = MultiEventSubscriptionManager().apply { addManager(subscriber) }
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication())
            .setSeekBackIncrementMs(3500L)
            .setSeekForwardIncrementMs(3500L)
            .build()
        player.addAnalyticsListener(PlayerEventForwarder(subscriptions))
        player.setMediaItem(MediaItem.fromUri("http://127.0.0.1:${server.address.port}/clip.mp3"))
        player.prepare()
        player.playWhenReady = true

        val deadline = System.currentTimeMillis() + 20_000
        while (player.playbackState != Player.STATE_ENDED && player.playerError == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
        val endPositionMs = player.currentPosition
        val error = player.playerError
        val endState = player.playbackState
        player.release()

        assertEquals("error: ${error?.errorCodeName} ${error?.cause}", Player.STATE_ENDED, endState)
        val states = subscriber.events.filterIsInstance<PlaybackStateChangedEvent>().map { it.newPlaybackState }
        assertEquals(listOf(PlayerState.BUFFERING, PlayerState.READY, PlayerState.ENDED), states.distinct())
        // The first ready state with playWhenReady reports playback starting, then playing.
        val changes = subscriber.events.filterIsInstance<PlaybackStateChanged>()
        assertTrue(changes.any { !it.isBuffering && it.playbackState == Player.STATE_READY })
        val last = subscriber.events.filterIsInstance<PlaybackStateChangedEvent>().last()
        assertTrue("position at the end: ${last.eventTime!!.currentPlaybackPositionMs}", last.eventTime!!.currentPlaybackPositionMs in 900L..1100L)
        assertTrue(endPositionMs in 900L..1100L)
    }
}

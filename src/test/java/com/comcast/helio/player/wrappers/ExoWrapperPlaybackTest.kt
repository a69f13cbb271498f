/*
 * Plays a one-second MP3 from a local server through ExoWrapper until the stream ends. The test
 * then compares three views of the run: the wrapper's state callbacks, the events the forwarder
 * posts through a multi-manager to a recording subscriber, and the wrapper's duration values. The
 * wait loop stops early on any error, so a failed load shows up in the first assertion's message
 * rather than as a timeout.
 */
package com.comcast.helio.player.wrappers

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.mediasource.SingleMediaSourceProvider
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.progressive.ProgressiveMediaSourceProvider
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.MultiEventSubscriptionManager
import com.comcast.helio.subscription.PlaybackStateChangedEvent
import com.comcast.helio.subscription.PlayerEventForwarder
import com.comcast.helio.player.LocalMp3Server
import com.comcast.helio.subscription.PlayerState
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The engine's own wrapper plays a progressive stream from a local HTTP server: the engine's
 * progressive source provider builds the source, the wrapper prepares and plays it, and its state
 * and position reach a subscriber through the engine's forwarder and the wrapper's own callbacks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine needs no app of its own
class ExoWrapperPlaybackTest {

    /**
     * Keeps every posted event in arrival order.
     */
    private class Subscriber : EventSubscriptionManager {
        val events = mutableListOf<Event>()
        override fun post(event: Event) { events.add(event) }
        override fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun release() {}
    }

    private lateinit var server: LocalMp3Server

    @Before
    fun startServer() {
        // 40 frames at 40 a second.
        server = LocalMp3Server(frames = 40) // 1 s
    }

    @After
    fun stopServer() {
        server.close()
    }

    @Test
    fun playsAProgressiveSourceToTheEndWithStateAndPositionEvents() {
        val subscriber = Subscriber()
        // Events posted to the multi-manager are expected to reach the recording subscriber, as
        // the assertions on its list show.
        val subscriptions = MultiEventSubscriptionManager().apply { addManager(subscriber) }
        val wrapper = ExoWrapper(RuntimeEnvironment.getApplication(), subscriptions)
        wrapper.addAnalyticsListener(PlayerEventForwarder(subscriptions))
        val callbackStates = mutableListOf<Int>()
        val errors = mutableListOf<Exception>()
        // The second callback collects state integers and the third collects errors, which end the
        // wait loop early.
        wrapper.addEventCallbacks({ _, _ -> }, { callbackStates.add(it) }, { errors.add(it) }, {})

        val source = ProgressiveMediaSourceProvider(
            server.url,
            ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory()),
            Handler(Looper.getMainLooper()),
            LoadStateEventLogger(subscriptions),
        ).getMediaSource()
        wrapper.setMediaSourceProvider(SingleMediaSourceProvider(source))
        wrapper.setPlayWhenReady(true)

        val deadline = System.currentTimeMillis() + 20_000
        // Runs for at most 20 s of wall time, advancing the looper 20 ms per pass.
        while (wrapper.playbackState != Player.STATE_ENDED && errors.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
        // These values are read before release, which would reset the player.
        val endState = wrapper.playbackState
        val endPositionMs = wrapper.duration
        val durationMs = wrapper.durationOrNull
        wrapper.release()

        assertEquals("errors: $errors", Player.STATE_ENDED, endState)
        // distinct keeps first occurrences, so states must first appear as buffering, ready,
        // ended, with no idle in between. Repeats are allowed.
        assertEquals(listOf(Player.STATE_BUFFERING, Player.STATE_READY, Player.STATE_ENDED), callbackStates.distinct())
        val states = subscriber.events.filterIsInstance<PlaybackStateChangedEvent>().map { it.newPlaybackState }
        assertEquals(listOf(PlayerState.BUFFERING, PlayerState.READY, PlayerState.ENDED), states.distinct())
        val last = subscriber.events.filterIsInstance<PlaybackStateChangedEvent>().last()
        // A window of plus or minus 100 ms around the clip's 1 s length.
        assertTrue("position at the end: ${last.eventTime!!.currentPlaybackPositionMs}", last.eventTime!!.currentPlaybackPositionMs in 900L..1100L)
        assertTrue("wrapper position at the end: $endPositionMs", endPositionMs in 900L..1100L)
        // A null duration fails here as well as one outside the window.
        assertTrue("duration: $durationMs", durationMs != null && durationMs in 900L..1100L)
    }
}

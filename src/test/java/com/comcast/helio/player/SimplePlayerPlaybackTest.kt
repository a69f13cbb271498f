/*
 * Plays a local progressive MP3 through SimplePlayer and the controller from
 * DefaultPlaybackControlsProvider, then checks play, pause, seek and the end of the stream. Each
 * step waits on the player's own state with runUntil instead of assuming timing. A second test
 * wraps the same kind of player in InsertionDaiPlayer with an ads loader that finds no breaks.
 * That test checks that prepare and pause reach the underlying ExoPlayer's play-when-ready flag.
 */
package com.comcast.helio.player

import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.mediasource.SingleMediaSourceProvider
import com.comcast.helio.ads.AdBreak
import com.comcast.helio.ads.InsertionMode
import com.comcast.helio.ads.SignalFetcher
import com.comcast.helio.ads.insert.HelioAdsLoader
import com.comcast.helio.api.PlayerViewProvider
import com.comcast.helio.controllers.DefaultPlaybackControlsProvider
import com.comcast.helio.player.wrappers.ExoWrapper
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.progressive.ProgressiveMediaSourceProvider
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.EventSubscriptionManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.comcast.helio.runUntil

/**
 * The engine's player and the controller it routes play, pause and seek through play a
 * progressive stream from a local HTTP server; the player's position follows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine needs no app of its own
class SimplePlayerPlaybackTest {

    /**
     * Drops every event and subscription; nothing here asserts on events.
     */
    private class Subscriptions : EventSubscriptionManager {
        override fun post(event: Event) {}
        override fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun release() {}
    }

    private lateinit var server: LocalMp3Server

    @Before
    fun startServer() {
        // 200 frames at 40 a second.
        server = LocalMp3Server(frames = 200) // 5 s
    }

    @After
    fun stopServer() {
        server.close()
    }

    @Test
    fun playsPausesAndSeeksAProgressiveSource() {
        val subscriptions = Subscriptions()
        // Load events are posted on the main looper to the logger.
        val source = ProgressiveMediaSourceProvider(
            server.url,
            ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory()),
            Handler(Looper.getMainLooper()),
            LoadStateEventLogger(subscriptions),
        ).getMediaSource()
        val player = SimplePlayer(
            ExoWrapper(RuntimeEnvironment.getApplication(), subscriptions),
            subscriptions,
            SingleMediaSourceProvider(source),
            0L,
        )
        val controller = DefaultPlaybackControlsProvider().create(player)

        // Play is requested on the player and again through the controller. The wait below then
        // checks that playback has actually started.
        player.play()
        controller.play()
        runUntil { player.isPlaying }
        assertTrue("playing, state ${player.playbackState}", player.isPlaying)
        // Ensures some media is buffered before pausing.
        runUntil { player.bufferedPositionMs >= 500 }

        controller.pause()
        runUntil { !player.isPlaying }
        // The playback thread may still report the position it had reached when the pause arrived.
        var pausedAt = -1L
        var steady = 0
        // Counts consecutive polls with an unchanged buffered position and resets on any change.
        // Because pausedAt starts at -1, the first reading never counts, so eleven equal readings
        // in a row end the wait.
        runUntil { player.bufferedPositionMs.let { steady = if (it == pausedAt) steady + 1 else 0; pausedAt = it }; steady >= 10 }
        // A further 500 ms of looper time must leave the position where it settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(player.isPlaying)
        assertEquals(pausedAt, player.bufferedPositionMs)

        controller.seekTo(3000L, true)
        runUntil { player.playbackState == Player.STATE_READY }
        // Once the seek reaches the ready state, the buffered position must be exactly 3000 ms.
        assertEquals(3000L, player.bufferedPositionMs)

        controller.play()
        // Plays the remaining 2 s to the end.
        runUntil { player.playbackState == Player.STATE_ENDED }
        assertEquals(Player.STATE_ENDED, player.playbackState)
        player.release()
    }

    @Test
    fun theAdInsertionPlayerPreparesAndPausesAsItsPlayerDoes() {
        val subscriptions = Subscriptions()
        val exo = ExoWrapper(RuntimeEnvironment.getApplication(), subscriptions)
        val source = ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory()).createMediaSource(MediaItem.fromUri(server.url))
        val player = SimplePlayer(exo, subscriptions, SingleMediaSourceProvider(source), 0L)
        // The same SurfaceView serves as surface and overlay, while each container request gets a
        // new FrameLayout.
        val views = object : PlayerViewProvider {
            private val overlay = SurfaceView(RuntimeEnvironment.getApplication())
            override fun getSurfaceView() = overlay
            override fun getContainer(): ViewGroup = FrameLayout(RuntimeEnvironment.getApplication())
            override fun getOverlayView() = overlay
        }
        // Returns no ad breaks, so the loader has nothing to insert.
        val noAds = object : SignalFetcher {
            override suspend fun fetchSignals() = emptyList<AdBreak>()
            override val insertionMode = InsertionMode.INSERT
        }
        val insertion = InsertionDaiPlayer(views, player, HelioAdsLoader(subscriptions, noAds, 0L, "ads"))

        insertion.prepare()
        // Preparing sets play-when-ready on the underlying ExoPlayer.
        assertTrue(exo.player.playWhenReady)
        insertion.pause()
        // Pausing the insertion player clears that same flag.
        assertFalse(exo.player.playWhenReady)
        insertion.release()
    }
}

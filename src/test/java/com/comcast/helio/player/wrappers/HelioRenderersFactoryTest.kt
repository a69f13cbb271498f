/*
 * Checks HelioRenderersFactory in two ways. It plays a one-second MP3 to its end on an ExoWrapper
 * built with the factory and reads the wrapper's renderer types by index. It also calls
 * createRenderers directly to compare the renderer lists built with the default audio setting and
 * with two audio renderers. The direct calls need no player; they only inspect the returned array.
 */
package com.comcast.helio.player.wrappers

import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.video.VideoRendererEventListener
import app.mediasource.SingleMediaSourceProvider
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.comcast.helio.performance.MediaCodecMetricCollectorVideoRenderer
import com.comcast.helio.player.LocalMp3Server
import com.comcast.helio.player.multiview.MultiviewAudioRenderer
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.progressive.ProgressiveMediaSourceProvider
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.EventSubscriptionManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The engine's renderers factory, as the player component provider hands it to ExoWrapper: the
 * frame-rate collecting video renderer, one audio renderer (or multiview audio renderers on one
 * shared clock), then text, metadata and camera motion.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelioRenderersFactoryTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Records events; the tests only need a manager to hand to the factory and wrapper.
     */
    private class Subscriber : EventSubscriptionManager {
        val events = mutableListOf<Event>()
        override fun post(event: Event) { events.add(event) }
        override fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun release() {}
    }

    /**
     * Calls createRenderers directly with the main-looper handler, empty video and audio
     * listeners, and no-op text and metadata outputs.
     */
    private fun renderers(factory: HelioRenderersFactory) = factory.createRenderers(
        Handler(Looper.getMainLooper()),
        object : VideoRendererEventListener {},
        object : AudioRendererEventListener {},
        { },
        { },
    )

    @Test
    fun `ExoWrapper plays a stream to its end on the engine's renderers`() {
        // 40 frames, one second of audio.
        val server = LocalMp3Server(frames = 40) // 1 s
        val subscriber = Subscriber()
        // The wrapper takes this factory, so its renderer indices below come from it.
        val wrapper = ExoWrapper(
            context,
            HelioRenderersFactory(context, subscriber),
            DefaultTrackSelector(context),
            subscriber,
            DefaultPlayerFactory(PlayerConfig()).createPlayerSuppliers(),
        )
        // The finally block releases the player and stops the server even if an assertion fails.
        try {
            val source = ProgressiveMediaSourceProvider(
                server.url,
                ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory()),
                Handler(Looper.getMainLooper()),
                LoadStateEventLogger(subscriber),
            ).getMediaSource()
            wrapper.setMediaSourceProvider(SingleMediaSourceProvider(source))
            wrapper.setPlayWhenReady(true)

            val deadline = System.currentTimeMillis() + 20_000
            // Waits up to 20 s of wall time for the end, advancing the looper 20 ms per pass.
            while (wrapper.playbackState != Player.STATE_ENDED && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(2)
            }

            assertEquals(Player.STATE_ENDED, wrapper.playbackState)
            // Renderer indices 0 to 4 must hold video, audio, text, metadata and camera motion, in
            // that order.
            assertEquals(
                listOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA, C.TRACK_TYPE_CAMERA_MOTION),
                (0 until 5).map { wrapper.getRendererType(it) },
            )
        } finally {
            wrapper.release()
            server.close()
        }
    }

    @Test
    fun `one audio renderer by default, multiview audio renderers on one clock for two or more`() {
        val single = renderers(HelioRenderersFactory(context, Subscriber()))
        assertTrue(single[0] is MediaCodecMetricCollectorVideoRenderer)
        // Compares exact classes, so a subclass of the audio renderer fails here.
        assertEquals(MediaCodecAudioRenderer::class.java, single[1].javaClass)
        // With one audio renderer, text comes third, at index 2.
        assertEquals(C.TRACK_TYPE_TEXT, single[2].trackType)

        val multiview = renderers(HelioRenderersFactory(context, Subscriber(), audioRenderers = 2))
        // Finds the audio renderers by track type wherever they sit in the list.
        val audio = multiview.filter { it.trackType == C.TRACK_TYPE_AUDIO }
        assertEquals(2, audio.size)
        assertTrue(audio.all { it is MultiviewAudioRenderer })
        // Both audio renderers return the same clock instance.
        assertSame(audio[0].mediaClock, audio[1].mediaClock)
        // Two audio renderers replace one, so the list grows by exactly one.
        assertEquals(multiview.size, single.size + 1)
    }
}

/*
 * Builds the engine with a component factory that takes every component from DefaultPlayerFactory
 * except the speed control, which is a BufferBasedSpeedPolicy. It plays a two-segment DASH stream
 * to its end and checks the speeds the subscribers heard. The whole stream is shorter than the 30
 * s named in the class comment, so the buffer never reaches it. The speed should therefore change
 * once, to 0.94, and never back. BufferSpeedFactory passes its subscription manager on to the
 * wrapped default factory in initialize, so both report through the engine's manager.
 */
package com.comcast.helio.api

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player
import androidx.media3.exoplayer.heuristics.BufferBasedSpeedPolicy
import androidx.media3.exoplayer.q0_2
import app.stream.ManifestSource
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.api.player.AbstractPlayerFactory
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.comcast.helio.api.player.PlayerSuppliers
import com.comcast.helio.subscription.PlaybackSpeedChangedEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.comcast.helio.runUntil

/**
 * The player plays at the speed its component factory's speed policy gives for what is buffered:
 * the buffer-based policy plays a short buffer (under 30 s) at 0.94, and the engine's subscribers
 * hear the change.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelioVideoEngineSpeedTest {

    /**
     * Two 2 s segments, so no more than 4 s of media can ever be buffered.
     */
    private val streams = LocalStreamServer(segments = 2)

    @After
    fun stop() = streams.close()

    /** The engine's default components, with the buffer-based speed policy (as the SDK's give it). */
    private class BufferSpeedFactory(config: PlayerConfig) : AbstractPlayerFactory(config) {
        // The wrapped factory that supplies every component except the speed control.
        private val defaults = DefaultPlayerFactory(config)
        override fun initialize(applicationContext: Context) {
            context = applicationContext
            // Handed on before defaults.initialize runs, so the wrapped factory initializes with
            // the engine's subscription manager already set.
            defaults.eventSubscriptionManager = eventSubscriptionManager
            defaults.initialize(applicationContext)
        }
        override fun createLoadControl() = defaults.createLoadControl()
        override fun createTrackSelectionFactory() = defaults.createTrackSelectionFactory()
        override fun createBandwidthMeter() = defaults.createBandwidthMeter()
        override fun getAdaptationPolicy() = defaults.getAdaptationPolicy()
        // Each call returns a new suppliers object, and each createEstimator call asks the default
        // factory for fresh suppliers of its own.
        override fun createPlayerSuppliers() = object : PlayerSuppliers {
            // The policy is built with its builder's defaults, which hold the under-30 s, 0.94
            // rule this test expects.
            override fun createSpeedControl(): q0_2 = BufferBasedSpeedPolicy.Builder().build()
            override fun createEstimator() = defaults.createPlayerSuppliers().createEstimator()
        }
    }

    @Test
    fun playsAtTheSpeedPolicysSpeedAndReportsIt() {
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
        val speeds = mutableListOf<Float>()
        val engine = HelioVideoEngineBuilder()
            .setPlayerComponentFactory(BufferSpeedFactory(PlayerConfig()))
            .subscribe<PlaybackSpeedChangedEvent> { speeds += it.playbackSpeed }
            .build(context, manifest, views)

        engine.resume()
        runUntil { engine.currentPlaybackState == Player.STATE_ENDED }

        assertEquals(Player.STATE_ENDED, engine.currentPlaybackState)
        // Exactly one reported change; a second report, even of the same speed, or a return to 1.0
        // fails this.
        assertEquals(listOf(0.94f), speeds)
        engine.release()
    }
}

/*
 * Builds VideoQualityCapSelectorImpl from a PlayerConfiguration and a hand-written network type
 * provider whose change() sets the type and tells each registered listener, and records what the
 * selector reports through a CapSelectorListener. Caps go in through setVideoQualityCap as a cap
 * and its origin. The tests then read the last reported QualityCapConfiguration, whose bitrateCap
 * and resolutionCap pairs hold the winning origin and cap. Three of the four tests pass
 * mobileNetworkThrottleBitrate = null, so the network type adds no cap there.
 */
package com.sky.core.player.sdk.trackselection

import android.net.NetworkCapabilities
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.util.NetworkTypeProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The track selection cap rules: which caps win, when the state changes, and mobile throttling. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the selector needs no app of its own
class VideoQualityCapSelectorImplTest {

    /**
     * type holds a NetworkCapabilities transport constant in these tests.
     */
    private class Network(override var type: Int?) : NetworkTypeProvider {
        val listeners = mutableListOf<NetworkTypeProvider.Listener>()
        override fun addListener(listener: NetworkTypeProvider.Listener) { listeners += listener }
        override fun removeListener(listener: NetworkTypeProvider.Listener) { listeners -= listener }
        fun change(newType: Int?) {
            type = newType
            // Iterates a copy, so a listener may remove itself while being notified.
            listeners.toList().forEach { it.onTypeChanged(newType) }
        }
    }

    /**
     * caps keeps each cap-and-origin report; states keeps only each new configuration and drops
     * the old one.
     */
    private class Recorder : CapSelectorListener {
        val caps = mutableListOf<Pair<QualityCap?, InternalQualityCapType>>()
        val states = mutableListOf<QualityCapConfiguration>()
        override fun onCapChanged(cap: QualityCap?, origin: InternalQualityCapType) { caps += cap to origin }
        override fun onMaxQualityChanged(oldState: QualityCapConfiguration?, newState: QualityCapConfiguration) {
            states += newState
        }
    }

    private val wifi = NetworkCapabilities.TRANSPORT_WIFI
    private val cellular = NetworkCapabilities.TRANSPORT_CELLULAR

    @Test
    fun configuredCapIsAppliedWhenTheFirstListenerAttaches() {
        val config = PlayerConfiguration(
            videoQualityCap = VideoQualityCap.ResolutionCap(heightPixels = 720),
            mobileNetworkThrottleBitrate = null,
        )
        // The configured ResolutionCap(heightPixels = 720) is applied only once a listener is
        // added, as a User resolution cap with no width.
        val selector = VideoQualityCapSelectorImpl(config, Network(wifi))
        val recorder = Recorder()

        assertFalse(selector.isActive())
        selector.addListener(recorder)

        assertTrue(selector.isActive())
        assertEquals(QualityCap.ResolutionCap(null, 720) to InternalQualityCapType.User, recorder.caps.first())
        val state = recorder.states.last()
        assertEquals(InternalQualityCapType.User to QualityCap.ResolutionCap(null, 720), state.resolutionCap)
        // No bitrate cap was configured and mobile throttling is off, so the state carries none.
        assertNull(state.bitrateCap)
    }

    @Test
    fun lowestCapOfEachKindWinsAndEachOriginHoldsOneCap() {
        val selector = VideoQualityCapSelectorImpl(PlayerConfiguration(mobileNetworkThrottleBitrate = null), Network(wifi))
        val recorder = Recorder()
        selector.addListener(recorder)

        // Bitrate caps of 3,000,000 (User) and 1,500,000 (CoordinatedCdn) give 1,500,000 as the
        // lower. Resolution caps of 1080 high (ExternalDisplayDetection) and 1280x720
        // (ForcedSoftwareDecoding) give 720.
        selector.setVideoQualityCap(QualityCap.BitrateCap(3_000_000), InternalQualityCapType.User)
        selector.setVideoQualityCap(QualityCap.BitrateCap(1_500_000), InternalQualityCapType.CoordinatedCdn)
        selector.setVideoQualityCap(QualityCap.ResolutionCap(null, 1080), InternalQualityCapType.ExternalDisplayDetection)
        selector.setVideoQualityCap(QualityCap.ResolutionCap(1280, 720), InternalQualityCapType.ForcedSoftwareDecoding)

        var state = recorder.states.last()
        assertEquals(InternalQualityCapType.CoordinatedCdn to QualityCap.BitrateCap(1_500_000), state.bitrateCap)
        assertEquals(InternalQualityCapType.ForcedSoftwareDecoding to QualityCap.ResolutionCap(1280, 720), state.resolutionCap)

        // The CDN cap goes away: the user's bitrate cap is the lowest left.
        selector.setVideoQualityCap(null, InternalQualityCapType.CoordinatedCdn)
        state = recorder.states.last()
        assertEquals(InternalQualityCapType.User to QualityCap.BitrateCap(3_000_000), state.bitrateCap)
        // The bitrate limit rose here, and shouldClearBuffer stays false.
        assertFalse(state.shouldClearBuffer)

        // A new cap from the same origin replaces the user's bitrate cap: no bitrate cap is left.
        selector.setVideoQualityCap(QualityCap.ResolutionCap(null, 1080), InternalQualityCapType.User)
        state = recorder.states.last()
        assertNull(state.bitrateCap)
        // The User resolution cap of 1080 does not beat 720, so the resolution winner is
        // unchanged.
        assertEquals(InternalQualityCapType.ForcedSoftwareDecoding to QualityCap.ResolutionCap(1280, 720), state.resolutionCap)
    }

    @Test
    fun sameValuesNotifyNoNewStateAndOnlyDeviceCapsClearTheBuffer() {
        val selector = VideoQualityCapSelectorImpl(PlayerConfiguration(mobileNetworkThrottleBitrate = null), Network(wifi))
        val recorder = Recorder()
        selector.addListener(recorder)
        // The size after attaching is the baseline, since addListener already reports a state.
        val initialStates = recorder.states.size

        selector.setVideoQualityCap(QualityCap.ResolutionCap(null, 720), InternalQualityCapType.User)
        assertEquals(initialStates + 1, recorder.states.size)
        assertFalse(recorder.states.last().shouldClearBuffer)

        // The same value from another origin leaves the effective state as it is.
        selector.setVideoQualityCap(QualityCap.ResolutionCap(null, 720), InternalQualityCapType.DrmSecurityLevel)
        assertEquals(initialStates + 1, recorder.states.size)

        // A lower cap for the DRM security level asks for the buffer to be dropped.
        selector.setVideoQualityCap(QualityCap.ResolutionCap(null, 480), InternalQualityCapType.DrmSecurityLevel)
        assertEquals(initialStates + 2, recorder.states.size)
        assertTrue(recorder.states.last().shouldClearBuffer)
    }

    @Test
    fun mobileThrottlingFollowsTheNetworkType() {
        val network = Network(wifi)
        // Throttling to 800,000 applies only on a cellular transport; on Wi-Fi the state has no
        // bitrate cap.
        val selector = VideoQualityCapSelectorImpl(PlayerConfiguration(mobileNetworkThrottleBitrate = 800_000L), network)
        val recorder = Recorder()
        selector.addListener(recorder)
        assertNull(recorder.states.last().bitrateCap)

        network.change(cellular)
        assertEquals(InternalQualityCapType.MobileThrottling to QualityCap.BitrateCap(800_000), recorder.states.last().bitrateCap)

        network.change(wifi)
        assertNull(recorder.states.last().bitrateCap)

        // After reset the selector no longer follows the network.
        selector.reset()
        assertFalse(selector.isActive())
        // reset removes the selector's network listener, which is why network.listeners ends
        // empty.
        assertTrue(network.listeners.isEmpty())
    }
}

/*
 * Builds the default player components from a PlayerConfig: a fixed-fraction adaptation policy, a
 * bandwidth meter, an adaptive track selection factory and an event-reporting load control.
 * initialize must run before createBandwidthMeter, because it sets the lateinit context that the
 * meter builder reads. The private getters supply defaults when settings are null, and the same
 * bandwidth fraction feeds the policy, the meter estimate, track selection and the event posted at
 * initialize.
 */
package com.comcast.helio.api.player

import android.content.Context
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LivePlaybackSpeedControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.q0_2
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.comcast.helio.subscription.BandwidthFractionChanged
import kotlin.math.min

/**
 * Default implementation of the player components that provides standard ExoPlayer components.
 */
class DefaultPlayerFactory(
    playerSettings: PlayerConfig
) : AbstractPlayerFactory(playerSettings) {

    companion object {
        private const val ZERO_FRACTION = 0f
    }

    /**
     * Default component factory implementation that provides common ExoPlayer utilities.
     */
    class DefaultComponentFactory : PlayerSuppliers {

        override fun createSpeedControl(): q0_2 {
            return androidx.media3.exoplayer.n_2(0)
        }

        override fun createEstimator(): LivePlaybackSpeedControl {
            return DefaultLivePlaybackSpeedControl
                .Builder()
                .build()
        }
    }

    /**
     * A null setting falls back to 0.5.
     */
    private val bandwidthFraction: Float
        get() = playerSettings.adaptiveTrackSelectionBandwidthFraction ?: 0.5f
    /**
     * The multiplier is scaled by 65536 and truncated, e.g. 1.5 gives 98304. This is the
     * allocator's individual allocation size in bytes.
     */
    private val bufferSizeBytes: Int
        get() = (playerSettings.bufferMultiplier * 65536.0f).toInt()

    /**
     * When the settings are null, the defaults are 25000, 10000 and 25000 ms.
     */
    private val bufferForPlaybackMs: Int
        get() = playerSettings.maxDurationForQualityDecreaseMs ?: 25000
    private val bufferForRebufferMs: Int
        get() = playerSettings.minDurationForQualityIncreaseMs ?: 10000
    private val maxBufferMs: Int
        get() = playerSettings.minDurationToRetainAfterDiscardMs ?: 25000

    override fun getAdaptationPolicy(): AdaptationPolicy {
        return BandwidthFractionEstimator(bandwidthFraction)
    }

    override fun createPlayerSuppliers(): PlayerSuppliers {
        return DefaultComponentFactory()
    }

    override fun createBandwidthMeter(): BandwidthMeter {
        val builder = DefaultBandwidthMeter.Builder(context)
        val ibr = playerSettings.initialBitrateEstimate
        // Without a configured estimate the meter keeps its own default. A configured bitrate goes
        // through requiredBandwidth with the same fraction used for track selection.
        if (ibr != null) {
            builder.setInitialBitrateEstimate(PlayerConfig.requiredBandwidth(ibr, bandwidthFraction))
        }
        return builder.build()
    }

    /**
     * Arguments follow media3's order: minimum duration for quality increase, maximum for
     * decrease, minimum to retain after discard, maximum width and height to discard, bandwidth
     * fraction, and buffered fraction to live edge for quality increase.
     */
    override fun createTrackSelectionFactory(): ExoTrackSelection.Factory {
        // Stock media3's factory has no switch for adapting while no track is selected (the
        // fork's allowAdaptiveSwitchWhenNoTrackSelected); it keeps media3's behaviour.
        return AdaptiveTrackSelection
            .Factory(
                bufferForRebufferMs,
                bufferForPlaybackMs,
                maxBufferMs,
                1279,
                719,
                bandwidthFraction,
                0.75f,
                Clock.DEFAULT
            )
    }

    override fun createLoadControl(): LoadControl {
        // Strategy 1 fixes 50000 ms; any other strategy caps playbackBufferMs at 50000, e.g. 80000
        // becomes 50000 and 30000 stays 30000.
        val downstreamBufferMax = if (playerSettings.bufferStrategy == 1) {
            50_000
        } else {
            min(50_000, playerSettings.playbackBufferMs)
        }

        // This local shadows the maxBufferMs property. It is passed as the buffer needed to start
        // playback, not as the maximum buffer.
        val maxBufferMs = playerSettings.minimumBufferToBeginPlaybackMs
        val minBufferMs = playerSettings.minimumBufferAfterRebufferMs
        val byteAllocator = DefaultAllocator(true, bufferSizeBytes)

        // The order is minimum buffer, maximum buffer (50000), buffer to start playback, and
        // buffer to resume after a rebuffer. media3's builder rejects start or resume values above
        // the minimum buffer.
        val wrapper = DefaultLoadControl.Builder()
            .setAllocator(byteAllocator)
            .setBufferDurationsMs(downstreamBufferMax, 50000, maxBufferMs, minBufferMs)
            .build()

        // The result is an EventReportingLoadControl around a HelioLoadControl around this
        // DefaultLoadControl.
        return createReportingLoadControl(wrapper)
    }

    override fun initialize(applicationContext: Context) {
        context = applicationContext

        // Nothing is posted unless eventSubscriptionManager was set before this call.
        eventSubscriptionManager?.post(
            BandwidthFractionChanged(bandwidthFraction)
        )
    }
}

/*
 * Builds the player's parts from PlayerConfig and puts a fixed default in place of each unset
 * setting. Track selection, adaptation policy and bandwidth meter share one bandwidth fraction,
 * 0.7 unless configured. Load control switches to a cached variant with long buffers only on large
 * cache volumes and otherwise defers to the component factory. The factory's suppliers, captured
 * at construction, are the fallback for speed control and estimator. initialize assigns the
 * context that the cache and bandwidth-meter paths read, so it has to run before those create
 * methods.
 */
package com.comcast.helio.api.player

import android.content.Context
import android.os.StatFs
import androidx.media3.common.util.Util
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LivePlaybackSpeedControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.q0_2
import androidx.media3.exoplayer.heuristics.AdaptivePlaybackSpeedController
import androidx.media3.exoplayer.heuristics.BufferBasedSpeedPolicy
import androidx.media3.exoplayer.heuristics.upstream.AdaptiveBitrateEstimator
import androidx.media3.exoplayer.heuristics.upstream.BufferHealthPolicySelector
import androidx.media3.exoplayer.heuristics.upstream.HeuristicsConfig
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.exoplayer.upstream.c
import androidx.media3.exoplayer.upstream.e
import androidx.media3.exoplayer.upstream.i
import androidx.media3.exoplayer.upstream.l
import com.comcast.helio.subscription.BandwidthFractionChanged
import java.io.File
import strings.StringDecoder
import trackselection.HeuristicTrackSelection

class DefaultPlayerComponents internal constructor(
    playerSettings: PlayerConfig,
    private val componentFactory: DefaultPlayerFactory
) : AbstractPlayerFactory(playerSettings) {
    /**
     * Captured once at construction; the overridden createPlayerSuppliers falls back to these
     * whenever settings don't override a part.
     */
    private val suppliers: PlayerSuppliers = componentFactory.createPlayerSuppliers()
    
    companion object {
        init {
            StringDecoder.register(DefaultPlayerComponents::class.java, 214)
        }
    }
    
    /**
     * Unset values fall back to 10,000 ms before playback, 25,000 ms minimum and maximum buffer
     * and 2,000 ms rebuffer and startup. Back buffer is 8,000 ms with reducedBackBuffer, else
     * 25,000 ms, and the ABR config is null when abrEnabled is false.
     */
    override fun createTrackSelectionFactory(): ExoTrackSelection.Factory {
        return HeuristicTrackSelection.Factory(
            getBufferForPlaybackMs(),
            getMinBufferMs(),
            getBackBufferMs(),
            getMaxBufferMs(),
            1279,
            719,
            getDefaultBandwidthFraction(),
            0.75f,
            getMinRebufferMs(),
            getMinStartupMs(),
            createAbrConfig(),
            playerSettings.trackSelectionHeuristics,
            Clock.DEFAULT
        )
    }

    override fun createLoadControl(): LoadControl {
        return if (hasLargeDiskCache()) {
            createCachedLoadControl()
        } else {
            componentFactory.createLoadControl()
        }
    }
    
    override fun getAdaptationPolicy(): AdaptationPolicy {
        return DefaultAdaptationPolicy(playerSettings, getDefaultBandwidthFraction())
    }

    /**
     * With initialBitrateEstimate set this is empty; otherwise it is trackDenyList as is.
     */
    private fun getAllowedBitrates(): List<Long> {
        return if (playerSettings.initialBitrateEstimate != null) {
            emptyList()
        } else {
            playerSettings.trackDenyList
        }
    }
    
    private fun getBackBufferMs(): Int {
        return if (playerSettings.reducedBackBuffer) 8000 else 25_000
    }

    private fun getMinBufferMs(): Int {
        return playerSettings.minBufferMs ?: 25_000
    }

    private fun getBufferForPlaybackMs(): Int {
        return playerSettings.bufferForPlaybackMs ?: 10_000
    }
    
    private fun getMaxBufferMs(): Int {
        return playerSettings.maxBufferMs ?: 25_000
    }

    /**
     * Heaps under 1,073,741,824 bytes give -1 and larger ones give 20; the value feeds only
     * createCacheEvictor.
     */
    private fun getMemoryFactor(): Float {
        return if (Runtime.getRuntime().maxMemory() < 1_073_741_824L) -1f else 20f
    }
    
    private fun getMinRebufferMs(): Long {
        return playerSettings.minRebufferMs ?: 2_000L
    }
    
    // The disk cache is only used when enabled and the cache volume holds more than 4 GiB.
    private fun hasLargeDiskCache(): Boolean {
        // StatFs runs before useCachedAllocator is checked, so the file system is queried even
        // when caching is off.
        val stats = StatFs(getCacheDirectory().absolutePath)
        val totalBytes = stats.blockSizeLong * stats.blockCountLong
        // Strictly greater: 4,096-byte blocks times 1,048,576 blocks is exactly 4 GiB and does not
        // count, while one more block does.
        val isLarge = totalBytes > 4_294_967_296L
        return playerSettings.useCachedAllocator && isLarge
    }

    /**
     * With no bufferSpeedConfig, speeds default to 1.0 and 0.94 and thresholds to 50,000,000 and
     * 30,000,000 µs; configured milliseconds convert to microseconds, so 40,000 ms becomes
     * 40,000,000.
     */
    private fun getAbrMinFactor() = playerSettings.bufferSpeedConfig?.minSpeed ?: 1f
    private fun getAbrMaxFactor() = playerSettings.bufferSpeedConfig?.maxSpeed ?: 0.94f
    private fun getAbrMinBitrate(): Long =
        playerSettings.bufferSpeedConfig?.minBufferMs?.let { Util.msToUs(it) } ?: 50_000_000L
    private fun getAbrMaxBitrate(): Long =
        playerSettings.bufferSpeedConfig?.maxBufferMs?.let { Util.msToUs(it) } ?: 30_000_000L
    private fun getDefaultBandwidthFraction() = playerSettings.adaptiveTrackSelectionBandwidthFraction ?: 0.7f
    
    private fun getCacheDirectory(): File = context.cacheDir

    private fun createCacheEvictor() =
        androidx.media3.exoplayer.upstream.m_2.a_2(getCacheDirectory(), getMemoryFactor())
    
    /**
     * Minimum and maximum buffer are both fixed at 180,000 ms, so minBufferMs and maxBufferMs
     * don't apply here; startup and post-rebuffer thresholds come straight from settings.
     */
    private fun createCachedLoadControl(): LoadControl {
        val minStartupInMs = playerSettings.minimumBufferToBeginPlaybackMs
        val rebufferInMs = playerSettings.minimumBufferAfterRebufferMs
        val allocator = androidx.media3.exoplayer.upstream.m_2(true, getBufferSizeBytes(), 0, createCacheEvictor())
        
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(allocator)
            .setBufferDurationsMs(
                180_000, 180_000,
                minStartupInMs,
                rebufferInMs
            )
            .build()
        return createReportingLoadControl(loadControl)
    }
    
    /**
     * The null result when abrEnabled is off reaches the track selection factory as is.
     */
    private fun createAbrConfig(): HeuristicsConfig? {
        if (!playerSettings.abrEnabled) return null
        
        val forwardRoutingRule =
            AdaptiveBitrateEstimator.Builder()
                .setDurationRange(300L, 2500L)
                .setBufferThresholds(20_000, 50_000)
                .build()
        
        val bufferHealthProcessor = BufferHealthPolicySelector(
            *arrayOf(
                BufferHealthPolicySelector.BufferHealthTrendingPolicy(10, 8000L, 20000L, 1f),
                BufferHealthPolicySelector.BufferHealthTrendingPolicy(20, 15000L, 20000L, 1f)
            )
        )
        
        return HeuristicsConfig.Builder()
            .setBitrateEstimator(forwardRoutingRule)
            .setPolicySelector(bufferHealthProcessor)
            .build()
    }

    private fun getMinStartupMs(): Long = playerSettings.minStartupMs ?: 2_000L
    /**
     * Scales 65,536 by bufferMultiplier and truncates: 2.5 gives 163,840 and 0.3 gives 19,660.
     */
    private fun getBufferSizeBytes() = (playerSettings.bufferMultiplier * 65536f).toInt()
    /**
     * Gated like getAllowedBitrates: an initial bitrate estimate empties it, otherwise abrDenyList
     * is used.
     */
    private fun getTrackDenyList(): List<androidx.media3.exoplayer.heuristics.upstream.b_2> = if (
        playerSettings.initialBitrateEstimate != null) emptyList() else playerSettings.abrDenyList
    
    override fun createPlayerSuppliers(): PlayerSuppliers {
        return object : PlayerSuppliers {
            override fun createSpeedControl(): q0_2 {
                // A bufferSpeedConfig swaps in a buffer-based policy; its low-buffer side takes
                // the maxSpeed and maxBufferMs values and its high-buffer side the minSpeed and
                // minBufferMs values.
                return if (playerSettings.bufferSpeedConfig == null) {
                    suppliers.createSpeedControl()
                } else BufferBasedSpeedPolicy.Builder()
                    .setLowBufferSpeed(getAbrMaxFactor())
                    .setHighBufferSpeed(getAbrMinFactor())
                    .setLowBufferThresholdUs(getAbrMaxBitrate())
                    .setHighBufferThresholdUs(getAbrMinBitrate())
                    .build()
            }
            
            override fun createEstimator(): LivePlaybackSpeedControl {
                return if (playerSettings.adaptiveEstimatorEnabled) {
                    AdaptivePlaybackSpeedController.Builder().build()
                } else suppliers.createEstimator()
            }
        }
    }

    /**
     * The initial estimate is set only when initialBitrateEstimate exists, after passing through
     * requiredBandwidth with the default fraction; the estimate resets when the network type
     * changes.
     */
    override fun createBandwidthMeter(): BandwidthMeter {
        val bandwidthMeterBuilder =
            DefaultBandwidthMeter.Builder(
                context
            )
        
        playerSettings.initialBitrateEstimate?.let {
            bandwidthMeterBuilder.setInitialBitrateEstimate(
                PlayerConfig.requiredBandwidth(it, getDefaultBandwidthFraction())
            )
        }

        playerSettings.minRebufferMs?.let { bandwidthMeterBuilder.c(it) }
        bandwidthMeterBuilder.l(
            androidx.media3.exoplayer.upstream.q_2.b_2()
                .c(getAllowedBitrates())
                .a()
        )
        bandwidthMeterBuilder.e(getTrackDenyList())
    
        bandwidthMeterBuilder.setResetOnNetworkTypeChange(true)
        bandwidthMeterBuilder.i(0.5f)
    
        return bandwidthMeterBuilder.build()
    }

    /**
     * Order matters: context comes first, the fraction event is posted only if a manager is set,
     * and the manager reaches componentFactory before its initialize runs.
     */
    override fun initialize(applicationContext: Context) {
        context = applicationContext
        eventSubscriptionManager?.post(BandwidthFractionChanged((getDefaultBandwidthFraction())))
        componentFactory.eventSubscriptionManager = eventSubscriptionManager
        componentFactory.initialize(applicationContext)
    }
}

package com.comcast.helio.api.player

import androidx.media3.common.A_2

internal class DefaultAdaptationPolicy(
    private val playerSettings: PlayerConfig,
    private val bandwidthFraction: Float
) : AdaptationPolicy {
    override val isAdaptive = true
    
    override fun getAdaptiveConfig(): A_2.g_2? {
        // Null unless adaptiveEstimatorEnabled; an explicit adaptiveConfig takes precedence over
        // these defaults.
        return if (!playerSettings.adaptiveEstimatorEnabled) null else {
            playerSettings.adaptiveConfig ?: A_2.g_2.a_2()
                .k(15_000L)
                .i(8_000L)
                .g(30_000L)
                .j(0.96f)
                .h(1.04f)
                .f()
        }
    }
    
    override fun getRequiredBandwidth(bitrate: Int): Long {
        return PlayerConfig.calculateRequiredBandwidth(bitrate, bandwidthFraction)
    }
}

/*
 * Always reports adaptive playback and gets required bandwidth from
 * PlayerConfig.requiredBandwidth, using the fraction fixed at construction.
 */
package com.comcast.helio.api.player

import androidx.media3.common.MediaItem

internal class DefaultAdaptationPolicy(
    private val playerSettings: PlayerConfig,
    private val bandwidthFraction: Float
) : AdaptationPolicy {
    override val isAdaptive = true
    
    override fun getAdaptiveConfig(): MediaItem.LiveConfiguration? {
        return if (!playerSettings.useDynamicLivePlaybackRate) null else {
            // Null while useDynamicLivePlaybackRate is off; otherwise a configured
            // liveConfiguration wins, else a 15 s target offset within 8–30 s at speeds 0.96–1.04.
            playerSettings.liveConfiguration ?: MediaItem.LiveConfiguration.Builder()
                .setTargetOffsetMs(15_000L)
                .setMinOffsetMs(8_000L)
                .setMaxOffsetMs(30_000L)
                .setMinPlaybackSpeed(0.96f)
                .setMaxPlaybackSpeed(1.04f)
                .build()
        }
    }
    
    override fun getRequiredBandwidth(bitrate: Int): Long {
        return PlayerConfig.requiredBandwidth(bitrate, bandwidthFraction)
    }
}

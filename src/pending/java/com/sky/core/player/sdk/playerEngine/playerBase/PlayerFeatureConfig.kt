/*
 * Derives player settings from a PlayerConfiguration through extension functions held in a
 * stateless object. Most of them are membership tests on adaptiveBitrateStrategyFeatureFlags, one
 * per flag. getBufferSize prefers the configured maxBitrate and otherwise picks a value by
 * playback type. Callers bring these functions into scope by importing them or by using a
 * with(PlayerFeatureConfig) block.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.player.BufferSpeedConfig
import com.sky.core.player.sdk.common.AdaptiveBitrateFeatureFlag
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration

internal object PlayerFeatureConfig {
    private const val NO_FLAGS = 0

    /**
     * Determine the maximum buffer size based upon the PlaybackType.
     * Unless configured as part of the PlayerConfiguration
     */
    fun PlayerConfiguration.getBufferSize(type: PlaybackType): Int =
            maxBitrate ?: when (type) {
                // Example: with a null maxBitrate, Clip gives 2500 and Linear gives 4000. The when
                // has no else branch, so every new PlaybackType must be listed here for this to
                // compile.
                PlaybackType.VOD,
                PlaybackType.FullEventReplay,
                PlaybackType.Clip,
                PlaybackType.Preview,
                -> 2500
                PlaybackType.SingleLiveEvent, PlaybackType.Linear, PlaybackType.Download -> 4000
            }

    fun PlayerConfiguration.createVodPlaybackRateConfig(): BufferSpeedConfig? =
            if (adaptiveBitrateStrategyFeatureFlags.contains(AdaptiveBitrateFeatureFlag.VOD_PLAYBACK_RATE)) {
                // A BufferSpeedConfig with its default settings is built only when
                // VOD_PLAYBACK_RATE is flagged; otherwise no config is produced.
                BufferSpeedConfig()
            } else {
                null
            }

    fun PlayerConfiguration.getDefaultRetryCount(): Int {
        // This is a fixed value, and the receiver is not consulted.
        return 2
    }

    fun PlayerConfiguration.supportsOptimiseLiveBitrateSwitches(): Boolean {
        return adaptiveBitrateStrategyFeatureFlags.contains(
                AdaptiveBitrateFeatureFlag.OPTIMISE_LIVE_BITRATE_SWITCHES
        )
    }

    fun PlayerConfiguration.supportsDynamicBufferSize(): Boolean {
        return adaptiveBitrateStrategyFeatureFlags.contains(
                AdaptiveBitrateFeatureFlag.DYNAMIC_BUFFER_SIZE
        )
    }

    fun PlayerConfiguration.supportsDynamicBookmark(): Boolean {
        return adaptiveBitrateStrategyFeatureFlags.contains(
                AdaptiveBitrateFeatureFlag.DYNAMIC_BOOKMARK
        )
    }

    fun PlayerConfiguration.supportsDynamicLivePlaybackRate(): Boolean {
        return adaptiveBitrateStrategyFeatureFlags.contains(
                AdaptiveBitrateFeatureFlag.DYNAMIC_LIVE_PLAYBACK_RATE
        )
    }

    fun PlayerConfiguration.supportsPanicMode(): Boolean {
        return adaptiveBitrateStrategyFeatureFlags.contains(
                AdaptiveBitrateFeatureFlag.PANIC_MODE
        )
    }
}

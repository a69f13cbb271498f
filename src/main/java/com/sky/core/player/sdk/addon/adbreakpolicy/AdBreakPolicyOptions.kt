package com.sky.core.player.sdk.addon.adbreakpolicy

/**
 * Configuration options for ad break enforcement.
 *
 * @property alwaysShowPreroll If true, always play the preroll ad.
 * @property ignoreWatchedFlag If true, ignore whether an ad break has already been watched.
 * @property enforcementStrategy Strategy to determine which ad breaks must be played.
 * @property maxAdBreaksToPlayOnSeek Maximum number of ad breaks to enforce when a user seeks.
 * @property ignoreContentPlaybackTime If true, ignore the content playback threshold.
 * @property contentPlaybackThreshold Threshold of content playback time.
 */
data class AdBreakPolicyOptions(
    val alwaysShowPreroll: Boolean = true,
    val ignoreWatchedFlag: Boolean = true,
    val enforcementStrategy: EnforcementStrategy = EnforcementStrategy.CLOSEST,
    val maxAdBreaksToPlayOnSeek: Int = 1,
    val ignoreContentPlaybackTime: Boolean = true,
    val contentPlaybackThreshold: Int = 300
)

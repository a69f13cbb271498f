/*
 * Holds, as immutable data, a content playback threshold in whole seconds together with a
 * watched-flag setting.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy

data class ContentPlaybackThresholdConfig(
    val contentPlaybackThresholdInSeconds: Int,
    val ignoreWatchedFlag: Boolean,
)

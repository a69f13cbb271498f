/*
 * Groups the view, hardware capabilities, configuration and playback type a player is set up with;
 * the internal constructor keeps creation inside the SDK module.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities

data class PlayerSetup internal constructor(
    internal val videoPlayerView: VideoPlayerView,
    internal val capabilities: HardwareCapabilities,
    internal val configuration: PlayerConfiguration,
    internal val playbackType: PlaybackType,
    internal val internalPlaybackEventListener: PlaybackMetricsListener? = null
)

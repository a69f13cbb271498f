package com.sky.core.player.sdk.playerEngine.playerBase.seek

import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * Seek configuration for a playback type
 * @param playbackType playback type of the content
 * */
data class PlaybackSeekConfig(
    private val playbackType: PlaybackType
) {
    /**
     * Playback type of the content
     * */
    val currentPlaybackType: PlaybackType get() = playbackType
}

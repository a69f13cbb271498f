package com.sky.core.player.sdk.debug.stats

/**
 * Represents current playback position sample.
 *
 * @property playbackPosition Current playback position, or `null` if unknown.
 */
class PlaybackPosition(val playbackPosition: Long?) : StatsRecord()

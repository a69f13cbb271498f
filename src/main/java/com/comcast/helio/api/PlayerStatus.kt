/*
 * Declares the status a player reports about its playback, timing, buffering, tracks and
 * performance, with setPlayWhenReady as the one command alongside those values.
 */
package com.comcast.helio.api

import com.comcast.helio.performance.PerformanceMetrics
import com.comcast.helio.player.model.SeekableTimeRange
import app.track.TrackSelectionState

interface PlayerStatus {
    val performanceMetrics: PerformanceMetrics
    val currentPlaybackState: Int
    fun setPlayWhenReady(playWhenReady: Boolean)
    val isPlaying: Boolean
    val duration: Long
    val contentPosition: Long?
    val currentMediaItem: SeekableTimeRange
    val bufferedDuration: Long
    val maxAudioChannelCount: Int
    fun getTrackInfo(): TrackSelectionState
}

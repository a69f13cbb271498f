/*
 * Declares the calls a player exposes: preparing, playing, pausing, resuming, stopping, releasing,
 * seeking, resetting, volume and mute, plus read-only state, position, buffering and duration.
 */
package player2

import com.comcast.helio.player.model.SeekableTimeRange

interface PlaybackControls {
    fun prepare()
    fun pause()
    fun setVolume(value: Float)
    val volume: Float
    val playbackState: Int
    fun play()
    fun setMuted(isMuted: Boolean)
    val isPlaying: Boolean
    val currentPosition: Long
    val streamStartTimeMs: Long?
    val mediaModel: SeekableTimeRange
    fun resume()
    fun release()
    val bufferedPositionMs: Long
    fun stop()
    val seekPositionMs: Long
    /**
     * exact defaults to null, so callers may leave it out.
     */
    fun seekTo(timeMs: Long, exact: kotlin.Boolean? = null)
    fun resetPlayer(reset: Boolean)
    val durationMs: Long
    val bufferedPercentage: Int
}

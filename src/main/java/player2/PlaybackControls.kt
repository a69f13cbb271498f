package player2

import com.comcast.helio.player.model.SeekableTimeRange

/**
 * Playback operations on a player; names ending in Ms take and return milliseconds.
 */
interface PlaybackControls {
    fun prepare()
    fun pause()
    fun setVolume(value: Float)
    fun getVolume(): Float
    fun getPlaybackState(): Int
    fun play()
    fun setMuted(isMuted: Boolean)
    val isPlaying: Boolean
    val currentPosition: Long
    fun getStreamStartTimeMs(): Long?
    fun getMediaModel(): SeekableTimeRange
    fun resume()
    fun release()
    fun getBufferedPositionMs(): Long
    fun stop()
    fun getSeekPositionMs(): Long
    /**
     * Leaving exact null lets the implementation choose how precisely to seek.
     */
    fun seekTo(timeMs: Long, exact: kotlin.Boolean? = null)
    fun resetPlayer(reset: Boolean)
    val durationMs: Long
    val bufferedPercentage: Int
}

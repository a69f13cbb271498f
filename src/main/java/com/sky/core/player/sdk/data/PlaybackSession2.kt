/*
 * Declares the contract for a playback session. It exposes mutable autoplay and mute state,
 * getters for position, duration, buffering, bitrate limits, tracks and metadata, and a conversion
 * to PlaybackConfig. Only getStartPositionOrDefault has a body. It combines the abstract
 * getStartPosition with a value from PlayerConfiguration2, so subclasses supply every other
 * behaviour.
 */
package com.sky.core.player.sdk.data

import ads3.AdInsertionMode
import captions.CaptionStyle
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.CaptionType
import com.sky.core.player.sdk.common.VideoFormat
import app.download.PlaybackConfig
import timeline.Timeline

abstract class PlaybackSession2 {
    abstract var autoPlay: Boolean

    abstract var startMuted: Boolean

    abstract fun setPlaying(playing: Boolean)

    /**
     * Because this method is internal, only code in the same module can read the caption style.
     */
    internal abstract fun getCaptionStyle(): CaptionStyle?

    abstract fun getAudioConfig(): CaptionType?

    abstract val audioLanguages: List<String>?

    abstract fun getBufferedDuration(): Long

    abstract fun getBufferedPosition(): Long

    abstract fun getChapters(): List<Timeline.Chapter>

    abstract fun getCustomData(): Map<String, String>

    abstract fun getDisplayAddonsConfiguration(): DisplayAddonsConfiguration?

    abstract fun getDuration(): Long

    /**
     * This return type is nullable, as are the seek, live and start positions, so implementations
     * can report that no value exists.
     */
    abstract fun getEndPosition(): Long?

    abstract fun getSeekPosition(): Long?

    abstract fun getMaxBitrate(): Int?

    abstract fun getMetadata(): Map<String, String>

    abstract fun getMinBitrate(): Int?

    abstract fun getPlayerSettings(): BufferPolicy

    abstract fun getPosition(): Long

    abstract fun getPreferredBitrate(): Int?

    abstract fun getSource(): AdInsertionMode?

    abstract fun setSource(source: AdInsertionMode?)

    abstract fun getStartPosition(): Long?

    abstract fun getLivePosition(): Long?

    // Falls back to the configured value when no start position is set
    fun getStartPositionOrDefault(configuration: PlayerConfiguration2): Long {
        // The elvis operator replaces only null, so an explicit start position of 0 is kept. When
        // the start position is null and bufferingLimitInMilliseconds is 5000, the result is 5000.
        return getStartPosition() ?: configuration.bufferingLimitInMilliseconds
    }

    abstract fun getStreamType(): VideoFormat

    abstract fun getSubtitleLanguages(): List<String>?

    abstract fun isAutoPlay(): Boolean

    abstract fun isBuffering(): Boolean

    abstract fun isFullscreen(): Boolean

    abstract fun isLive(): Boolean

    abstract fun isLoading(): Boolean

    abstract fun isMuted(): Boolean

    abstract fun isSeeking(): Boolean

    abstract fun setMuted(muted: Boolean)

    abstract fun setStartPosition(startPosition: Long?)

    abstract fun toPlaybackConfig(): PlaybackConfig
}

package com.comcast.helio.api

import android.util.TypedValue
import androidx.annotation.IntRange
import androidx.media3.ui.CaptionStyleCompat
import com.comcast.helio.controllers.PlaybackController
import com.comcast.helio.controllers.VolumeController
import app.track.Track

/**
 * The public player API. It joins the playback, volume and playback-control interfaces with track,
 * caption, language and volume settings. HelioVideoEngineBuilder.build returns a PlayerFacade as
 * this type. Positions, durations and seek offsets are in milliseconds. seekForward takes a Long
 * offset, while seekBackward takes an Int.
 */
interface HelioVideoEngine : PlaybackController, VolumeController, PlayerStatus {

    /**
     * Sets the list of languages to use to select an appropriate fallback for selecting a default audio track.
     *
     * The number of languages provided in the list represents the number of fallback attempts to make when searching
     * for a matching audio track. The track matching logic iterates through provided languages in order to
     * provide an order of priority such that the first provided language is prioritized during selection.
     *
     * @param languages The language of context used to find an appropriate fallback
     */
    fun setPreferredLanguages(languages: List<String>)

    /**
     * Selects a video track
     * @param track The [Track] to be selected.
     */
    fun selectVideoTrack(track: Track)

    /**
     * Selects an audio track
     * @param track The [Track] to be selected.
     */
    fun selectAudioTrack(track: Track)

    /**
     * Sets the maximum number of channels that can be output for multi-channel audio.
     *
     * This only takes effect at the next player needed to play back a stream with
     * multi-channel audio.
     *
     * @param maxAudioChannelCount The maximum number of audio channels the aggregate renderer
     * output should support. Any content over this channel count will be adaptively negotiated
     * down to the target channel count range supported.
     */
    fun setMaxAudioChannelCount(@IntRange(from = 1, to = 16) maxAudioChannelCount: Int)

    /**
     * Returns the estimated total duration that is currently buffered
     * @return The buffered duration [Long] in milliseconds.
     */
    val bufferedMs: Long

    /**
     * Gets the current wall-clock time position
     * @return The wall-clock time [Long] value in milliseconds
     */
    val position: Long

    /**
     * Returns the current Track index that the user has selected
     * @return [Int] denoting the current track index.
     */
    val currentTrackIndex: Int

    /**
     * Gets the number of tracks of a specified type.
     * @return [Int] denoting the track count.
     */
    val trackCount: Int

    /**
     * The selected content language
     * @param language The language string to be set
     */
    fun setAudioLanguage(language: String?)

    /**
     * Adjusts the volume of the player, increasing or decreasing its current volume by that
     * value. If the incremented value exceeds the volume allowed (i.e. more than 100 or
     * less than 0) then the closest value to that incremented value is used.
     * @param offset The adjusted volume of the player.
     */
    fun adjustVolume(offset: Int)

    /**
     * Sets the CC Style of the caption. If the caption is muted the settings will be saved
     * and applied when the caption is un-muted.
     * @param style The CaptionStyleCompat.
     * @param textSize Optional text size, in [textSizeUnit] units. If null then the default
     * size is used.
     * @param textSizeUnit The units of the [textSize]. Only used when [textSize] is non-null.
     * Valid values are [TypedValue.COMPLEX_UNIT_PX], [TypedValue.COMPLEX_UNIT_DIP],
     * [TypedValue.COMPLEX_UNIT_SP] or [TypedValue.COMPLEX_UNIT_FRACTION]. Prefer SP if [textSize]
     * represents text size. The default is [TypedValue.COMPLEX_UNIT_DIP].
     */
    fun setClosedCaptionStyle(
        style: CaptionStyleCompat,
        textSize: Float? = null,
        textSizeUnit: Int = TypedValue.COMPLEX_UNIT_DIP,
    )

    /**
     * Sets whether the player prefers to use styling information embedded in the media stream over
     * the caption styling settings provided in [setClosedCaptionStyle]. If customized styling is
     * found, it will be used instead of, or in addition to, the default styles provided.
     *
     * @param applyEmbeddedSubtitleStyle Whether the player prefers to use the embedded subtitle styling
     */
    fun setEmbeddedSubtitleStyleEnabled(applyEmbeddedSubtitleStyle: Boolean)

    /**
     * Sets whether the player is muted
     *
     * @param isDisabled Whether the player will be muted. True indicated muting and false unmuting.
     * Will mute the player by default
     */
    fun setMuted(isDisabled: Boolean = true)

    /**
     * Sets resumes the player playback from its pause point
     */
    fun resume()

    /**
     * Sets pauses the players playback
     */
    override fun pause()

    /**
     * Sets seeks the content forward the specified duration
     *
     * @param millisToSeekForward The duration of the content to be seeked in milliseconds
     * @param exact An optional [Boolean] value. If null, it will default to the
     * controller's discretion.
     */
    fun seekForward(
        millisToSeekForward: Long,
        exact: Boolean? = null,
    )

    /**
     * Sets seeks the content backward the specified duration
     *
     * @param millisToSeekBackward The duration of the content to be seeked in milliseconds
     * @param exact An optional [Boolean] value. If null, it will default to the
     * controller's discretion.
     */
    fun seekBackward(
        millisToSeekBackward: Int,
        exact: Boolean? = null,
    )

    /**
     * Releases the HelioVideoPlayer. This method will release/relinquish
     * any and all resources used by the HelioVideoPlayer and its underlying
     * components. DO NOT call this method if using a singleton instance of
     * the HelioVideoPlayer.
     */
    fun release()

    /**
     * Sets whether the playback should reset to the default position after
     * the playback has ended.
     * @param reset A [Boolean] denoting whether the playback should be reset
     * to its default position
     */
    fun setPlaybackReset(reset: Boolean = false)
}

package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.data.track.AudioTrackMetadata
import java.util.EnumSet

/**
 * Represents metadata about an audio track.
 *
 * @property id The identifier of the audio track.
 * @property name The name of the audio track.
 * @property language The language code of the audio track.
 * @property bitrate The bitrate of the audio track.
 * @property label The human-readable label of the audio track, if any.
 * @property isSelected True if the audio track is currently selected; false otherwise.
 * @property isHidden True if the audio track is currently hidden; false otherwise.
 * @property audioChannelType The [AudioChannelLayout] of the audio track.
 * @property mediaCharacteristics The characteristics of the audio track.
 * @property codec The codec of the audio track, if known.
 * @property channelCount The number of audio channels of the audio track, if known.
 * @property isPlaying True if the audio track is currently playing; defaults to [isSelected].
 */
data class AudioTrackMetaData(
    val id: Int,
    val name: String,
    val language: String,
    val bitrate: Int,
    val label: String? = null,
    val isSelected: Boolean = false,
    val isHidden: Boolean = false,
    val audioChannelType: AudioChannelLayout = AudioChannelLayout.UNKNOWN,
    val mediaCharacteristics: EnumSet<AudioTrackRole>,
    val codec: String? = null,
    val channelCount: Int? = null,
    val isPlaying: Boolean = isSelected
) {

    /**
     * Returns `true` if this audio track provides audio that describes the current content of
     * the video stream, for the visually impaired (i.e., audio description). Returns `false`
     * otherwise (even when unknown).
     *
     * @returns `true` if [mediaCharacteristics] contains [AudioTrackRole.DESCRIBES_VIDEO], `false` otherwise.
     */
    fun hasDescribesVideo(): Boolean = mediaCharacteristics.contains(AudioTrackRole.DESCRIBES_VIDEO)

    /**
     * Returns `true` if this audio track provides the whole, or part of, the program audio
     * narrative (this can be either the source, or a translated version), rather than only
     * sound effects or auxiliary music tracks. Returns `false` otherwise (even when unknown).
     *
     * @returns `true` if [mediaCharacteristics] contains [AudioTrackRole.MAIN], `false` otherwise.
     */
    fun hasMain(): Boolean = mediaCharacteristics.contains(AudioTrackRole.MAIN)

    /**
     * Converts an [AudioTrackMetaData] to [AudioTrackMetadata].
     *
     * @returns The [AudioTrackMetadata] representation of the [AudioTrackMetaData].
     */
    fun toAudioTrack(): AudioTrackMetadata =
        AudioTrackMetadata(
            id,
            name,
            language,
            audioChannelType.toTrackChannelLayout(),
            mediaCharacteristics.map { it.name }.toSet(),
            label
        )
}

package com.sky.core.player.addon.common.data.track

/**
 * Data class to hold metadata information for an audio track in the player's media content.
 *
 * @property id Unique identifier for the track
 * @property name Display name of the track
 * @property language Language of the track
 * @property format Audio channel format of the track
 * @property characteristics Set of characteristics describing the track
 * @property label Optional label for the track
 */
data class AudioTrackMetadata(
    override val id: Int,
    override val name: String,
    override val language: String,
    override val format: AudioChannelFormat,
    override val characteristics: Set<String> = emptySet(),
    override val label: String?,
) : TrackMetadata()

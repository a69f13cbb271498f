package com.sky.core.player.addon.common.data.track

import strings.StringDecoder

/**
 * Base class holding common metadata information for a media track.
 *
 * @property id Unique identifier for the track.
 * @property name Display name of the track.
 * @property language Language of the track.
 * @property format Format of the track (audio channel format or subtitle format).
 * @property characteristics Set of characteristics describing the track.
 * @property label Optional label for the track. Can be null.
 */
sealed class TrackMetadata {
    abstract val id: Int
    abstract val name: String
    abstract val language: String
    abstract val characteristics: Set<String>
    /**
     * Null is allowed; toMap still writes this key, using the fallback value.
     */
    abstract val label: String?
    abstract val format: TrackFormat

    /**
     * Flattens the metadata into string pairs; empty characteristics and a missing label
     * both map to the same fallback value.
     */
    fun toMap(): Map<String, String> = mapOf(
        StringDecoder.decode(37587) to id.toString(),
        StringDecoder.decode(37588) to name,
        StringDecoder.decode(37589) to language,
        StringDecoder.decode(37590) to format.description,
        StringDecoder.decode(37593) to if (characteristics.any()) {
            // Joined in the set's own iteration order.
            characteristics.joinToString(StringDecoder.decode(37592))
        } else {
            // Same fallback as a null label, so an empty set and a missing label look identical in
            // the map.
            StringDecoder.decode(37591)
        },
        StringDecoder.decode(37594) to (label ?: StringDecoder.decode(37591)),
    )
}

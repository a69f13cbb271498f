/*
 * Describes a subtitle track and converts it to the addon's SubtitleTrackMetadata; the constructor
 * and copy are internal to the module.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.data.track.SubtitleTrackMetadata

@ConsistentCopyVisibility
data class SubtitleTrackInfo internal constructor (
    val id: Int,
    val name: String,
    val language: String,
    val label: String? = null,
    val isSelected: Boolean = false,
    val format: CaptionFormat = CaptionFormat.UNKNOWN,
    val forced: Boolean =  false,
    val isHidden: Boolean = false,
) {
    /**
     * isSelected and isHidden are not carried over, and the format is mapped through
     * CaptionFormat.toTrackFormat.
     */
    fun toTrack(): SubtitleTrackMetadata {
        val characteristics = buildSet {
            // Only a forced track gets this one looked-up characteristic; otherwise the set stays
            // empty.
            if (forced) add(cl.i_2.a(6984))
        }

        return SubtitleTrackMetadata(
            id = id,
            name = name,
            language = language,
            format = format.toTrackFormat(),
            characteristics = characteristics,
            label = label
        )
    }
}

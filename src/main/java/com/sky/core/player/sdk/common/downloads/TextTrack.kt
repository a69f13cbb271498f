package com.sky.core.player.sdk.common.downloads

import kotlinx.parcelize.Parcelize

/**
 * Data class representing a text track
 *
 * @param id The track ID.
 * @param label The label.
 * @param periodIndex Index of the period the track belongs to
 * @param lang language
 */
@Parcelize
data class TextTrack(
    override val id: String,
    override val label: String,
    override val periodIndex: Int?,
    val lang: String?
) : Track(
    id = id,
    label = label
) {

    /**
     * Between text tracks, order by lang. A null lang on either track is replaced by the same
     * fixed string before comparing.
     */
    override fun compareTo(other: Track): Int =
        if (other is TextTrack) (lang ?: cl.i_2.a(11100)).compareTo(other.lang ?: cl.i_2.a(11100))
            else super.compareTo(other)

    /**
     * A null lang prints as "null".
     */
    override fun toString(): String = "$label${cl.i_2.a(11103)}$lang]"
}

/*
 * Describes a parcelable video track with bitrate and pixel size. It orders by descending bitrate
 * against other VideoTracks and defers to Track otherwise.
 */
package com.sky.core.player.sdk.common.downloads

import cl.StringDecoder
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoTrack(
    override val id: String,
    override val label: String,
    override val periodIndex: Int?,
    val bitrate: Int,
    val width: Int,
    val height: Int,
) : Track(
    id,
    label,
) {
    // Higher bitrates sort first
    override fun compareTo(other: Track): Int =
        if (other is VideoTrack) {
            -bitrate.compareTo(other.bitrate)
        } else {
            super.compareTo(other)
        }

    /**
     * Joins the label, bitrate and width x height with decoded separators, closing with a bracket.
     */
    override fun toString(): String =
        label + StringDecoder.a(9687) +
            bitrate + StringDecoder.a(9688) +
            width + 'x' +
            height + ']'
}

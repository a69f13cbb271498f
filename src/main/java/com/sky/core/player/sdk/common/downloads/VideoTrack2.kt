package com.sky.core.player.sdk.common.downloads

import kotlinx.parcelize.Parcelize

/**
 * Data class representing a video track
 *
 * @param id The track ID.
 * @param label The label.
 * @param periodIndex Index of the period the track belongs to
 * @param isFormatSupported True if the track format is supported
 * @param bitrate The bitrate
 * @param frameRate The frame rate
 * @param width The width
 * @param height The height
 */
@Parcelize
data class VideoTrack2(
    override val id: String,
    override val label: String,
    override val periodIndex: Int?,
    override val isFormatSupported: Boolean = true,
    val bitrate: Int,
    val frameRate: Float,
    val width: Int,
    val height: Int
) : Track(
    id = id,
    label = label
) {

    // Higher bitrate sorts first
    override fun compareTo(other: Track): Int =
        if (other is VideoTrack2) bitrate.compareTo(other.bitrate) * -1 else super.compareTo(other)

    /**
     * Puts bitrate and the dimensions after the label, e.g. width 1920 and height 1080 print as
     * 1920x1080. Comparing with a non-video track falls back to descending id order.
     */
    override fun toString(): String =
        "$label${cl.i_2.a(11215)}$bitrate${cl.i_2.a(11216)}${width}x$height]"
}

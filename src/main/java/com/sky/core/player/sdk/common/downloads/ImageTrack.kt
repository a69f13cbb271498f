package com.sky.core.player.sdk.common.downloads

import kotlinx.parcelize.Parcelize

/**
 * An image (thumbnail) track of a download, as DownloadUtil makes it from an image format.
 */
@Parcelize
data class ImageTrack(
    override val id: String,
    override val label: String,
    override val periodIndex: Int?,
    val bitrate: Int,
    val width: Int,
    val height: Int,
) : Track(
    id = id,
    label = label
) {
    override fun toString(): String = "$label [$bitrate, ${width}x$height]"
}

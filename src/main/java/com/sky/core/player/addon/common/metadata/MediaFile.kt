package com.sky.core.player.addon.common.metadata

/**
 * Represents a media file.
 *
 * @property content The content.
 * @property delivery The delivery.
 * @property mediaType The media type.
 * @property url The url.
 * @property width The width.
 * @property height The height.
 * @property bitrate The bitrate.
 */
data class MediaFile(
    var content: String? = null,
    var height: String? = null,
    var width: String? = null,
    var bitrate: String? = null,
    var delivery: String? = null,
    var mediaType: String? = null,
    var url: String? = null
)

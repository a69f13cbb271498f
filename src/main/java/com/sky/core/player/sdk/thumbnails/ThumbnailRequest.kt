/*
 * Pairs a thumbnail configuration with whether it is for a download.
 */
package com.sky.core.player.sdk.thumbnails

internal data class ThumbnailRequest(
    val thumbnailConfiguration: ThumbnailConfiguration,
    val isDownload: Boolean,
)

/*
 * A video rendition with an id, a bitrate and a pixel size; the constructor and copy are internal
 * to the module.
 */
package com.sky.core.player.sdk.common

@ConsistentCopyVisibility
data class VideoRendition internal constructor(
    val id: String,
    val bitrate: Int,
    val width: Int,
    val height: Int,
)

/*
 * Groups the settings one playback starts with, from stream format and start position to CDN
 * endpoint and DRM licence; audio languages, muted and volume may be null.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.ovp.PlaybackType

data class PlaybackConfig(
    val streamFormatType: StreamFormat,
    val autoplay: Boolean,
    val playbackType: PlaybackType,
    val position: Int,
    val defaultAudioLanguage: List<String>?,
    val cdn: app.download.PlaybackConfig.Endpoint,
    val drmConfiguration: DrmLicenceConfig,
    val muted: Boolean?,
    val volume: Int?
)

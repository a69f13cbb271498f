/*
 * Groups the settings for one playback: stream format, autoplay, playback kind, start position,
 * preferred audio languages, CDN, DRM, and optional mute and volume.
 */
package com.sky.core.player.addon.common.playout

data class PlaybackConfig(
    val streamFormatType: StreamFormat,
    val autoplay: Boolean,
    val playbackType: CommonPlaybackType,
    val position: Int,
    val defaultAudioLanguage: List<String>?,
    val cdn: CdnSource,
    val drmConfiguration: DrmConfiguration,
    val muted: Boolean?,
    val volume: Int?,
)

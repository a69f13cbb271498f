package com.sky.core.player.sdk.ovpService

import app.download.PlaybackConfig
import com.sky.core.player.sdk.common.HdrType

/**
 * The HDR types the given colour spaces stand for; colour spaces with no HDR type add none.
 */
internal fun toHdrTypes(colorSpaces: List<PlaybackConfig.VideoColorSpace>): List<HdrType> =
    colorSpaces.mapNotNull {
        when (it) {
            PlaybackConfig.VideoColorSpace.DolbyVision -> HdrType.DOLBY_VISION
            PlaybackConfig.VideoColorSpace.HDR10,
            PlaybackConfig.VideoColorSpace.HDR10Plus -> HdrType.HDR_10
            PlaybackConfig.VideoColorSpace.SDR -> HdrType.SDR
            else -> null
        }
    }.distinct()

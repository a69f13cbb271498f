/*
 * Known caption formats, each mapped to the caption type it supports and to the matching subtitle
 * track format.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.data.track.SubtitleFormat

enum class CaptionFormat {
    UNKNOWN,
    WebVTT,
    CEA_708,
    CEA_608;

    /**
     * Both CEA variants accept CaptionType.CEA, and UNKNOWN accepts no type at all.
     */
    fun supportsType(type: CaptionType) = when (this) {
        UNKNOWN -> false
        WebVTT -> type == CaptionType.WEBVTT
        CEA_708, CEA_608 -> type == CaptionType.CEA
    }

    fun toTrackFormat(): SubtitleFormat = when (this) {
        UNKNOWN -> SubtitleFormat.UNKNOWN
        WebVTT -> SubtitleFormat.WEBVTT
        CEA_708 -> SubtitleFormat.CEA_708
        CEA_608 -> SubtitleFormat.CEA_608
    }
}

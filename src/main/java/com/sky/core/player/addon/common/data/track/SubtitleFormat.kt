package com.sky.core.player.addon.common.data.track

/**
 * Represents the different subtitle formats supported
 */
enum class SubtitleFormat(override val description: String) : TrackFormat {
    /**
     * As with audio formats, toMap emits this description string rather than the constant name.
     */
    UNKNOWN("Unknown"),
    WEBVTT("WebVTT"),
    CEA_708("CEA-708"),
    CEA_608("CEA-608"),
}

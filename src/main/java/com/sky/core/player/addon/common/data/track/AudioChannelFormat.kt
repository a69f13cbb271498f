package com.sky.core.player.addon.common.data.track

/**
 * Represents various audio channel formats available for media tracks
 */
enum class AudioChannelFormat(override val description: String) : TrackFormat {
    /**
     * The description text, not the constant name, is what TrackMetadata.toMap writes out, so
     * editing a label changes that output.
     */
    MONO("Mono"),
    STEREO("Stereo"),
    SURROUND("Surround"),
    SURROUND_5_1("5.1 Surround"),
    SURROUND_7_1("7.1 Surround"),
    ATMOS("Atmos"),
    ATMOS_5_1("5.1 Atmos"),
    ATMOS_7_1("7.1 Atmos"),
    UNKNOWN("Unknown"),
}

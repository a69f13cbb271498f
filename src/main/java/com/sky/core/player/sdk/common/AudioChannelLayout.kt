package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.data.track.AudioChannelFormat

/**
 * Enum representing the different audio channel layouts.
 */
enum class AudioChannelLayout(val caption: String) {

    /**
     * Mono audio, single channel.
     */
    MONO("Mono"),

    /**
     * Stereo audio, two channels: front left and front right.
     */
    STEREO("Stereo"),

    /**
     * Surround audio.
     */
    SURROUND("Surround"),

    /**
     * 5.1 Surround audio, five channels plus a subwoofer:
     * front left, front center, front right, surround left, surround right.
     */
    SURROUND_5_1("5.1 Surround"),

    /**
     * 7.1 Surround audio, seven channels plus a subwoofer:
     * front left, front center, front right, side left, side right, rear left, rear right.
     */
    SURROUND_7_1("7.1 Surround"),

    /**
     * Dolby Atmos audio.
     */
    ATMOS("Atmos"),

    /**
     * 5.1 Dolby Atmos audio.
     */
    ATMOS_5_1("5.1 Atmos"),

    /**
     * 7.1 Dolby Atmos audio.
     */
    ATMOS_7_1("7.1 Atmos"),

    /**
     * Unknown audio channel layout.
     */
    UNKNOWN("Unknown");

    /**
     * Converts the [AudioChannelLayout] to a corresponding [AudioChannelFormat].
     *
     * @return The corresponding [AudioChannelFormat].
     */
    fun toTrackChannelLayout(): AudioChannelFormat = when (this) {
        // Each entry maps one-to-one to the entry with the same name. The when has no else branch,
        // so a new layout without a branch here fails to compile.
        MONO -> AudioChannelFormat.MONO
        STEREO -> AudioChannelFormat.STEREO
        SURROUND -> AudioChannelFormat.SURROUND
        SURROUND_5_1 -> AudioChannelFormat.SURROUND_5_1
        SURROUND_7_1 -> AudioChannelFormat.SURROUND_7_1
        ATMOS -> AudioChannelFormat.ATMOS
        ATMOS_5_1 -> AudioChannelFormat.ATMOS_5_1
        ATMOS_7_1 -> AudioChannelFormat.ATMOS_7_1
        // UNKNOWN maps to UNKNOWN rather than to a guessed layout, so an unrecognised layout stays
        // unrecognised after conversion.
        UNKNOWN -> AudioChannelFormat.UNKNOWN
    }
}

package com.sky.core.player.sdk.common

import java.util.EnumSet

/**
 * A type of audio track.
 */
enum class AudioTrackRole {

    /**
     * Declaration order sets EnumSet iteration order; fromBitmask maps each role to its flag
     * explicitly, not by ordinal.
     */
    MAIN,

    ALTERNATE,

    SUPPLEMENTARY,

    COMMENTARY,

    DUB,

    EMERGENCY,

    CAPTION,

    SUBTITLE,

    SIGN,

    DESCRIBES_VIDEO,

    DESCRIBES_MUSIC_AND_SOUND,

    ENHANCED_DIALOG_INTELLIGIBILITY,

    TRANSCRIBES_DIALOG,

    EASY_TO_READ,

    TRICK_PLAY;

    companion object {

        /**
         * Creates a new, empty [EnumSet] of [AudioTrackRole].
         */
        fun newEmptySet(): EnumSet<AudioTrackRole> = EnumSet.noneOf(AudioTrackRole::class.java)
    }
}

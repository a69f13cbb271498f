/*
 * Converts an integer of role flags into a set of audio track roles. It tests fifteen single-bit
 * flags, doubling from 1 up to 16384, and adds the role for each flag whose bit is set.
 */
package com.sky.core.player.sdk.common

import java.util.EnumSet

/**
 * Maps a bitmask of role flags (one bit per role, lowest bit first) to the matching [AudioTrackRole] set.
 */
fun Int.fromBitmask(): EnumSet<AudioTrackRole> {
    // The set starts empty, so 0 gives an empty set and bits above 16384 add nothing.
    val role = AudioTrackRole.newEmptySet()
    addIfFlagSet(role, 1, AudioTrackRole.MAIN)
    addIfFlagSet(role, 2, AudioTrackRole.ALTERNATE)
    addIfFlagSet(role, 4, AudioTrackRole.SUPPLEMENTARY)
    addIfFlagSet(role, 8, AudioTrackRole.COMMENTARY)
    addIfFlagSet(role, 16, AudioTrackRole.DUB)
    addIfFlagSet(role, 32, AudioTrackRole.EMERGENCY)
    addIfFlagSet(role, 64, AudioTrackRole.CAPTION)
    addIfFlagSet(role, 128, AudioTrackRole.SUBTITLE)
    addIfFlagSet(role, 256, AudioTrackRole.SIGN)
    addIfFlagSet(role, 512, AudioTrackRole.DESCRIBES_VIDEO)
    addIfFlagSet(role, 1024, AudioTrackRole.DESCRIBES_MUSIC_AND_SOUND)
    addIfFlagSet(role, 2048, AudioTrackRole.ENHANCED_DIALOG_INTELLIGIBILITY)
    addIfFlagSet(role, 4096, AudioTrackRole.TRANSCRIBES_DIALOG)
    addIfFlagSet(role, 8192, AudioTrackRole.EASY_TO_READ)
    addIfFlagSet(role, 16384, AudioTrackRole.TRICK_PLAY)
    return role
}

private fun Int.addIfFlagSet(role: EnumSet<AudioTrackRole>, flag: Int, roleToAdd: AudioTrackRole) {
    // For example, 5 sets bits 1 and 4, so MAIN and SUPPLEMENTARY are added.
    if ((this and flag) == flag) role.add(roleToAdd)
}

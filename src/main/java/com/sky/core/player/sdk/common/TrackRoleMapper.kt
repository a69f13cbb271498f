package com.sky.core.player.sdk.common

import androidx.media3.common.C
import java.util.EnumSet

/**
 * Maps a track's role flags (the engine's C.ROLE_FLAG_* bitmask) to the SDK's [AudioTrackRole]s,
 * one role per flag set.
 */
object TrackRoleMapper {

    private val roles: List<Pair<Int, AudioTrackRole>> = listOf(
        C.ROLE_FLAG_MAIN to AudioTrackRole.MAIN,
        C.ROLE_FLAG_ALTERNATE to AudioTrackRole.ALTERNATE,
        C.ROLE_FLAG_SUPPLEMENTARY to AudioTrackRole.SUPPLEMENTARY,
        C.ROLE_FLAG_COMMENTARY to AudioTrackRole.COMMENTARY,
        C.ROLE_FLAG_DUB to AudioTrackRole.DUB,
        C.ROLE_FLAG_EMERGENCY to AudioTrackRole.EMERGENCY,
        C.ROLE_FLAG_CAPTION to AudioTrackRole.CAPTION,
        C.ROLE_FLAG_SUBTITLE to AudioTrackRole.SUBTITLE,
        C.ROLE_FLAG_SIGN to AudioTrackRole.SIGN,
        C.ROLE_FLAG_DESCRIBES_VIDEO to AudioTrackRole.DESCRIBES_VIDEO,
        C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND to AudioTrackRole.DESCRIBES_MUSIC_AND_SOUND,
        C.ROLE_FLAG_ENHANCED_DIALOG_INTELLIGIBILITY to AudioTrackRole.ENHANCED_DIALOG_INTELLIGIBILITY,
        C.ROLE_FLAG_TRANSCRIBES_DIALOG to AudioTrackRole.TRANSCRIBES_DIALOG,
        C.ROLE_FLAG_EASY_TO_READ to AudioTrackRole.EASY_TO_READ,
        C.ROLE_FLAG_TRICK_PLAY to AudioTrackRole.TRICK_PLAY,
    )

    fun fromBitmask(roleFlags: Int): EnumSet<AudioTrackRole> {
        val set = AudioTrackRole.newEmptySet()
        roles.forEach { (flag, role) -> if (roleFlags and flag != 0) set.add(role) }
        return set
    }
}

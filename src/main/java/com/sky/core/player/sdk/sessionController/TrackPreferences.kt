package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.util.ThreadScope

/**
 * The viewer's choices during one session (volume, mute, audio track, subtitle track). When the
 * engine reports its tracks again (a retried session builds a new engine), the chosen audio and
 * subtitle tracks are selected again if the new lists have them and they are not selected yet.
 */
internal class TrackPreferences {
    var volume: Float? = null
        private set
    var muted: Boolean? = null
        private set
    var audioTrackId: Int? = null
        private set
    var subtitleTrack: SubtitleTrackInfo? = null
        private set

    fun setSelectedVolume(volume: Float) {
        this.volume = volume
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun setAudioTrack(trackId: Int) {
        audioTrackId = trackId
    }

    /** A null selection clears the chosen subtitle track. */
    fun setSelection(track: SubtitleTrackInfo?) {
        subtitleTrack = track
    }

    fun onSubtitleTrackSelected(track: SubtitleTrackInfo?) = setSelection(track)

    fun onTracksLoaded(
        dispatcher: ThreadScope,
        audioTracks: List<AudioTrackMetaData>,
        subtitleTracks: List<SubtitleTrackInfo>,
        controller: SessionController,
    ) {
        val audio = audioTrackId?.let { id -> audioTracks.firstOrNull { it.id == id && !it.isSelected } }
        val subtitle = subtitleTrack?.let { chosen -> subtitleTracks.firstOrNull { it.id == chosen.id && !it.isSelected } }
        if (audio == null && subtitle == null) return
        dispatcher.runWithThreadCheck {
            audio?.let { controller.selectAudioTrack(it.id) }
            subtitle?.let { controller.selectSubtitle(it.id) }
        }
    }
}

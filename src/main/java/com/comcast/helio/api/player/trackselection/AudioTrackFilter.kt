package com.comcast.helio.api.player.trackselection

import app.track.AudioTrack

/**
 * Used to filter audio tracks
 */
interface AudioTrackFilter {

    /**
     * Returns the filtered audio tracks.
     *
     * @param audioTracks audio tracks to filter.
     *
     * @return the filtered audio tracks.
     */
    fun filter(audioTracks: List<AudioTrack>): List<AudioTrack>

}

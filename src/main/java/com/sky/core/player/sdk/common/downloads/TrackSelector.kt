/*
 * Defines how a set of tracks is narrowed, with the result reported through a single-shot
 * callback.
 */
package com.sky.core.player.sdk.common.downloads

import com.sky.core.player.sdk.common.SingleShotCallback

interface TrackSelector {
    fun selectTracks(tracks: Set<Track>, selection: SingleShotCallback<Set<Track>, Exception>)
}

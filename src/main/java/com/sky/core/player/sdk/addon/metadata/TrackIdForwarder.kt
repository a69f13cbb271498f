package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.data.track.TrackMetadata

/**
 * Same TrackMetadata type as TrackForwarder, but routed to withTextTrack instead.
 */
internal class TrackIdForwarder<T : Any>(private val track: TrackMetadata?): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withTextTrack(p2, track)
    }
}

package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.data.track.TrackMetadata

/**
 * The track goes to withAudioTrack; TrackIdForwarder takes the same type for withTextTrack.
 */
internal class TrackForwarder<T : Any>(private val track: TrackMetadata): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withAudioTrack(p2, track)
    }
}

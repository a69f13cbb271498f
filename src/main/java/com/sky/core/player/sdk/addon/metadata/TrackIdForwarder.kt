package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.data.track.TrackMetadata

/**
 * Holds a track that may be null and passes it, null included, with the metadata to withTextTrack,
 * returning its result.
 */
internal class TrackIdForwarder<T : Any>(private val track: TrackMetadata?): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withTextTrack(metadata, track)
    }
}

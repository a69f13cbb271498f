package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.data.track.TrackMetadata

/**
 * Holds a non-null track description and returns withAudioTrack's result for the metadata and that
 * track.
 */
internal class TrackForwarder<T : Any>(private val track: TrackMetadata): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withAudioTrack(metadata, track)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * Passes the Float volume stored at construction, with the metadata, to withVolume and returns its
 * result.
 */
internal class VolumeForwarder<T : Any>(private val volume: Float): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withVolume(metadata, volume)
    }
}

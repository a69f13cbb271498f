/*
 * Passes the Long duration given at construction, with the metadata, to withDuration and returns
 * its result.
 */
package com.sky.core.player.sdk.addon.metadata

internal class LongForwarder<T : Any>(private val duration: Long): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withDuration(metadata, duration)
    }
}

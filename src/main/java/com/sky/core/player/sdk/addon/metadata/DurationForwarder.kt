/*
 * Passes the stored Long playhead value with the metadata to withPlayheadPosition and returns what
 * that call yields.
 */
package com.sky.core.player.sdk.addon.metadata

internal class DurationForwarder<T : Any>(private val playhead: Long): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withPlayheadPosition(metadata, playhead)
    }
}

/*
 * Holds a list of VideoStartUpTime entries; each invoke hands that list and the metadata to
 * withTimeRanges and returns the result.
 */
package com.sky.core.player.sdk.addon.metadata

import startup.VideoStartUpTime

internal class ListForwarder<T : Any>(private val timeRanges: List<VideoStartUpTime>): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withTimeRanges(metadata, timeRanges)
    }
}

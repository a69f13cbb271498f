/*
 * Keeps a String-keyed options map and returns withOptions' result for the metadata and that map
 * on each invoke.
 */
package com.sky.core.player.sdk.addon.metadata

internal class MapForwarder<T : Any>(private val options: Map<String, Any>): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withOptions(metadata, options)
    }
}

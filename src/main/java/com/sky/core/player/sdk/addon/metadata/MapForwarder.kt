package com.sky.core.player.sdk.addon.metadata

/**
 * The options map is forwarded as given, and an empty map is passed through too.
 */
internal class MapForwarder<T : Any>(private val options: Map<String, Any>): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withOptions(p2, options)
    }
}

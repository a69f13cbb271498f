package com.sky.core.player.sdk.addon.metadata

/**
 * A singleton because nothing is captured; the type parameter is pinned to Any.
 */
internal object SingletonFiveForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(p1: PlaybackMetadataUpdater<Any>, p2: Any): Any {
        return p1.withPlaybackPaused(p2)
    }
}

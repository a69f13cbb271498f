package com.sky.core.player.sdk.addon.metadata

/**
 * A shared stateless instance; invoke passes only p2 on to withPlayoutStopped.
 */
internal object SingletonFourForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(p1: PlaybackMetadataUpdater<Any>, p2: Any): Any {
        return p1.withPlayoutStopped(p2)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * Holds no state, so one object serves; it works only with Any-typed updaters.
 */
internal object SingletonOneForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(p1: PlaybackMetadataUpdater<Any>, p2: Any): Any {
        return p1.withLiveStarted(p2)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * A stateless object; every call invokes withContentEnded with only p2.
 */
internal object SingletonSixForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(p1: PlaybackMetadataUpdater<Any>, p2: Any): Any {
        return p1.withContentEnded(p2)
    }
}

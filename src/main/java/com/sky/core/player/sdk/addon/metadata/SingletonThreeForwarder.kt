package com.sky.core.player.sdk.addon.metadata

/**
 * Nothing is captured, so only the current metadata reaches withBufferingEnded.
 */
internal object SingletonThreeForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(p1: PlaybackMetadataUpdater<Any>, p2: Any): Any {
        return p1.withBufferingEnded(p2)
    }
}

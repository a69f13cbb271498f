package com.sky.core.player.sdk.addon.metadata

/**
 * A stateless singleton; unlike the generic forwarders it is fixed to
 * PlaybackMetadataUpdater<Any>.
 */
internal object SingletonTwoForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(p1: PlaybackMetadataUpdater<Any>, p2: Any): Any {
        return p1.withPlaybackRestarted(p2)
    }
}

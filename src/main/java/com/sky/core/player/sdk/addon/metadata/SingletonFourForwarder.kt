package com.sky.core.player.sdk.addon.metadata

/**
 * A shared stateless instance; invoke passes only metadata on to withPlayoutStopped.
 */
internal object SingletonFourForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any {
        return updater.withPlayoutStopped(metadata)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * A stateless object; every call invokes withContentEnded with only metadata.
 */
internal object SingletonSixForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any {
        return updater.withContentEnded(metadata)
    }
}

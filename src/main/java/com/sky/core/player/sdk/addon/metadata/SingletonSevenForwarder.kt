package com.sky.core.player.sdk.addon.metadata

/**
 * A stateless object typed on Any; invoke returns what withSeekStart gives for the metadata.
 */
internal object SingletonSevenForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any {
        return updater.withSeekStart(metadata)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * As an object with no fields, it passes only the metadata to withLiveStarted and returns that
 * result.
 */
internal object SingletonOneForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any {
        return updater.withLiveStarted(metadata)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * A single shared object with no state; invoke returns withPlaybackPaused's result for the
 * metadata alone.
 */
internal object SingletonFiveForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any {
        return updater.withPlaybackPaused(metadata)
    }
}

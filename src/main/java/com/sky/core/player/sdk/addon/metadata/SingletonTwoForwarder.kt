package com.sky.core.player.sdk.addon.metadata

/**
 * Has no stored value, so invoke hands only the metadata to withPlaybackRestarted and returns its
 * result.
 */
internal object SingletonTwoForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any {
        return updater.withPlaybackRestarted(metadata)
    }
}

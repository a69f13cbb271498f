package com.sky.core.player.sdk.addon.metadata

/**
 * One shared instance; each invoke calls withBufferingEnded with just the metadata and returns
 * that result.
 */
internal object SingletonThreeForwarder: Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any {
        return updater.withBufferingEnded(metadata)
    }
}

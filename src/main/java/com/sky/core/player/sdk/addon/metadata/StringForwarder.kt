package com.sky.core.player.sdk.addon.metadata

/**
 * The same reason string goes to withReason on each call, with metadata.
 */
internal class StringForwarder<T : Any>(private val reason: String?): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withReason(metadata, reason)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * The same reason string goes to withReason on each call, with p2.
 */
internal class StringForwarder<T : Any>(private val reason: String?): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withReason(p2, reason)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * The duration is a Long captured at construction and forwarded without conversion or checks.
 */
internal class LongForwarder<T : Any>(private val duration: Long): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withDuration(p2, duration)
    }
}

package com.sky.core.player.sdk.addon.metadata

/**
 * The captured Long is sent to withPlayheadPosition, not withDuration.
 */
internal class DurationForwarder<T : Any>(private val playhead: Long): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withPlayheadPosition(p2, playhead)
    }
}

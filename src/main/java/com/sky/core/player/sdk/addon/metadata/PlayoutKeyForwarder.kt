package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.ScreenMode

/**
 * The captured screen mode goes to withScreenState, and the updater's result is returned directly.
 */
internal class PlayoutKeyForwarder<T : Any>(private val screenMode: ScreenMode): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withScreenState(p2, screenMode)
    }
}

package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.ScreenMode

/**
 * Holds a screen mode; each call passes the metadata and that mode to withScreenState and returns
 * the result.
 */
internal class PlayoutKeyForwarder<T : Any>(private val screenMode: ScreenMode): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withScreenState(metadata, screenMode)
    }
}

package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.PlaybackTags

/**
 * Keeps playback tags and, on invoke, returns withTimedMetadata's result for the given metadata
 * and those tags.
 */
internal class PlayoutHandlerForwarder<T : Any>(private val tags: PlaybackTags): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withTimedMetadata(metadata, tags)
    }
}

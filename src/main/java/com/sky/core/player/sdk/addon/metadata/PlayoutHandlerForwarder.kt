package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.PlaybackTags

/**
 * The captured PlaybackTags value is handed to withTimedMetadata unchanged on each call.
 */
internal class PlayoutHandlerForwarder<T : Any>(private val tags: PlaybackTags): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withTimedMetadata(p2, tags)
    }
}

package com.sky.core.player.sdk.addon.metadata

import ads3.CreativeGroup

/**
 * The creative group is fixed at construction and reused on every invoke.
 */
internal class ZForwarder<T : Any>(private val creativeGroup: CreativeGroup): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withNonLinearAdPlayed(p2, creativeGroup)
    }
}

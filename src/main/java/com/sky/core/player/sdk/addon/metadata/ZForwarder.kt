package com.sky.core.player.sdk.addon.metadata

import ads3.CreativeGroup

/**
 * Keeps a creative group and returns withNonLinearAdPlayed's result for the metadata and that
 * group on each invoke.
 */
internal class ZForwarder<T : Any>(private val creativeGroup: CreativeGroup): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withNonLinearAdPlayed(metadata, creativeGroup)
    }
}

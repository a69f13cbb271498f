package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.AdData

/**
 * Stores an ad and an ad break, then on invoke passes both, ad first, with the metadata to
 * withAdDataStart, returning its result.
 */
internal class PairForwarder<T : Any>(private val adData: AdData, private val adBreak: AdBreakData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withAdDataStart(metadata, adData, adBreak)
    }
}

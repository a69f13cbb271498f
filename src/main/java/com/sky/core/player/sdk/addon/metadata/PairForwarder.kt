package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.AdData

/**
 * Argument order matters: the ad data comes before the ad break in withAdDataStart.
 */
internal class PairForwarder<T : Any>(private val adData: AdData, private val adBreak: AdBreakData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withAdDataStart(p2, adData, adBreak)
    }
}

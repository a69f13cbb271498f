package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData

/**
 * Holds one ad break and forwards it to withAdBreakSkipped on each call.
 */
internal class AttributeForwarder<T : Any>(private val adBreak: AdBreakData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withAdBreakSkipped(p2, adBreak)
    }
}

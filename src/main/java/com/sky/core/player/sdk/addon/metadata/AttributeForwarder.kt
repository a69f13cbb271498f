/*
 * Holds one ad break and, when invoked, hands the metadata plus that break to withAdBreakSkipped,
 * returning its result.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData

internal class AttributeForwarder<T : Any>(private val adBreak: AdBreakData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withAdBreakSkipped(metadata, adBreak)
    }
}

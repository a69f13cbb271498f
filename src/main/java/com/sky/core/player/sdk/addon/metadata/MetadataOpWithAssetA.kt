/*
 * Binds one AdBreakData at construction, and each call passes the metadata argument and that break
 * to withAdBreakEnd.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData

internal class MetadataOpWithAssetA(
    private val adBreak: AdBreakData,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withAdBreakEnd(m, adBreak)
}

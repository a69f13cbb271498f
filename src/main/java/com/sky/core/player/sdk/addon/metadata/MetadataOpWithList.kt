/*
 * Keeps one list of ad breaks and hands it, with the metadata argument, to withAdBreakList on
 * every call.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData

internal class MetadataOpWithList(
    private val adBreaks: List<AdBreakData>,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withAdBreakList(m, adBreaks)
}

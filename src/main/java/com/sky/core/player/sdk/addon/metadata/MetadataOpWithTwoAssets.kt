package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.AdData

/**
 * The ad and its break are both non-null and are passed together in one call.
 */
internal class MetadataOpWithTwoAssets(
    private val adData: AdData,
    private val adBreak: AdBreakData,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withAdDataLoaded(m, adData, adBreak)
}

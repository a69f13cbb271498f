/*
 * Captures an error, an optional AdData and an ad break, and each call forwards the metadata
 * argument and all three, in that order, to withAdError. AdData may be null, but the error and
 * break may not.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.AdData
import app.errors.PlayerError

internal class MetadataOpWithThreeAssets(
    private val playerError: PlayerError,
    private val adData: AdData?,
    private val adBreak: AdBreakData,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withAdError(m, playerError, adData, adBreak)
}

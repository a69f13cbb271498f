/*
 * Wraps one ReasonedValue, and each call hands it with the metadata argument to withPlayerEvent,
 * returning whatever that method yields.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.ReasonedValue

internal class MetadataOpWithSource(
    private val reasonedValue: ReasonedValue,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withPlayerEvent(m, reasonedValue)
}

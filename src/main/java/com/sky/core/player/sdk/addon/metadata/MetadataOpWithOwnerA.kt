/*
 * Holds one SCTE-35 SpliceEvent, and each call passes the metadata argument with it to withAdCue,
 * returning that method's result.
 */
package com.sky.core.player.sdk.addon.metadata

import media.scte35.SpliceEvent

internal class MetadataOpWithOwnerA(
    private val spliceEvent: SpliceEvent,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withAdCue(m, spliceEvent)
}

/*
 * Captures a closed range of Long values and passes it unchanged, with the metadata argument, to
 * withRangeInMilliseconds.
 */
package com.sky.core.player.sdk.addon.metadata

import kotlin.ranges.ClosedRange

internal class MetadataOpWithRange(
    private val range: ClosedRange<Long>,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withRangeInMilliseconds(m, range)
}

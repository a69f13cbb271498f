/*
 * Captures a Long position once, and every invocation passes the metadata argument and it to
 * withSeekPosition.
 */
package com.sky.core.player.sdk.addon.metadata

internal class MetadataOpWithLongC(
    private val position: Long,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withSeekPosition(m, position)
}

/*
 * Captures a Long time value once, and every invocation passes the metadata argument and that
 * value to withCurrentTime.
 */
package com.sky.core.player.sdk.addon.metadata

internal class MetadataOpWithLongA(
    private val currentTime: Long,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withCurrentTime(m, currentTime)
}

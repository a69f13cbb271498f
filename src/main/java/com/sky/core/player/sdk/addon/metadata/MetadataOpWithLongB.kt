/*
 * Captures a Long time value once, and every invocation passes the metadata argument and that
 * value to withElapsedTime.
 */
package com.sky.core.player.sdk.addon.metadata

internal class MetadataOpWithLongB(
    private val elapsedTime: Long,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withElapsedTime(m, elapsedTime)
}

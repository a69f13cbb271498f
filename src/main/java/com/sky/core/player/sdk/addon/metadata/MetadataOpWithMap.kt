/*
 * Stores a map of metric values keyed by name and forwards it with the metadata argument to
 * withReportedMetrics.
 */
package com.sky.core.player.sdk.addon.metadata

internal class MetadataOpWithMap(
    private val metrics: Map<String, Any>,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withReportedMetrics(m, metrics)
}

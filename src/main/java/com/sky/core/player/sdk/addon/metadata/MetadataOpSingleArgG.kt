/*
 * Singleton function that forwards its second argument to the updater's withSessionCleared and
 * returns that result.
 */
package com.sky.core.player.sdk.addon.metadata

internal object MetadataOpSingleArgG :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withSessionCleared(m)
}

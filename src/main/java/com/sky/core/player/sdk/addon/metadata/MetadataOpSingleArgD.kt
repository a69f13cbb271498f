/*
 * Singleton function that forwards its second argument to the updater's withPrefetchCleared and
 * returns that result.
 */
package com.sky.core.player.sdk.addon.metadata

internal object MetadataOpSingleArgD :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withPrefetchCleared(m)
}

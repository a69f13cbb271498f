/*
 * Singleton function that forwards its second argument to the updater's withStreamStarted and
 * returns that result.
 */
package com.sky.core.player.sdk.addon.metadata

internal object MetadataOpSingleArgC :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withStreamStarted(m)
}

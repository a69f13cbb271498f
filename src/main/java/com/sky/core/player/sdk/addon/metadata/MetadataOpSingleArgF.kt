/*
 * Singleton function that forwards its second argument to the updater's withBreakReset and returns
 * that result.
 */
package com.sky.core.player.sdk.addon.metadata

internal object MetadataOpSingleArgF :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withBreakReset(m)
}

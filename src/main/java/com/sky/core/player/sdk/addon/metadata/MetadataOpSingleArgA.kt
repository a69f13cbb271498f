/*
 * Singleton function that forwards its second argument to the updater's withBufferState and
 * returns that result.
 */
package com.sky.core.player.sdk.addon.metadata

internal object MetadataOpSingleArgA :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withBufferState(m)
}

/*
 * Singleton function that forwards its second argument to the updater's withVodContent and returns
 * that result.
 */
package com.sky.core.player.sdk.addon.metadata

internal object MetadataOpSingleArgB :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withVodContent(m)
}

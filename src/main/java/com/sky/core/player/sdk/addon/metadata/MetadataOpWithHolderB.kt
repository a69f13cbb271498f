/*
 * Holds one PlayerError and, when invoked, forwards the metadata argument with it to
 * withRequestError, returning the result.
 */
package com.sky.core.player.sdk.addon.metadata

import app.errors.PlayerError

internal class MetadataOpWithHolderB(
    private val playerError: PlayerError,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withRequestError(m, playerError)
}

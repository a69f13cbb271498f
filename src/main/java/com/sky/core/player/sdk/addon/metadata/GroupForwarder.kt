/*
 * Wraps a PlayerError; invoking it returns withLoadError's result for the supplied metadata and
 * that error.
 */
package com.sky.core.player.sdk.addon.metadata

import app.errors.PlayerError

internal class GroupForwarder<T : Any>(private val playerError: PlayerError): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withLoadError(metadata, playerError)
    }
}

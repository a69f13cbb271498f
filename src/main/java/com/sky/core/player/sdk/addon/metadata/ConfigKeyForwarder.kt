/*
 * Keeps a player failure exception and passes it with the incoming metadata to withWarning,
 * returning the updater's result as is.
 */
package com.sky.core.player.sdk.addon.metadata

import app.errors.PlayerFailureException

internal class ConfigKeyForwarder<T : Any>(private val exception: PlayerFailureException): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withWarning(metadata, exception)
    }
}

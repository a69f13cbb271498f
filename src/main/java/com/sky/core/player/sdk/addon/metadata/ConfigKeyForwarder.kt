package com.sky.core.player.sdk.addon.metadata

import app.errors.PlayerFailureException

/**
 * The exception is never thrown here; it is only passed to withWarning.
 */
internal class ConfigKeyForwarder<T : Any>(private val exception: PlayerFailureException): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withWarning(p2, exception)
    }
}

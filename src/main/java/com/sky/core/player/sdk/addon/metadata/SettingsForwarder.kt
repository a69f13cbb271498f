package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.ReasonedValue

/**
 * Keeps a ReasonedValue and forwards it with the metadata to withPlayerEventSent, returning the
 * updater's result typed as the same T.
 */
internal class SettingsForwarder<T : Any>(private val reasonedValue: ReasonedValue): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withPlayerEventSent(metadata, reasonedValue)
    }
}

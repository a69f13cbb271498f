package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.ReasonedValue

/**
 * The ReasonedValue is passed whole to withPlayerEventSent on every invocation.
 */
internal class SettingsForwarder<T : Any>(private val reasonedValue: ReasonedValue): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withPlayerEventSent(p2, reasonedValue)
    }
}

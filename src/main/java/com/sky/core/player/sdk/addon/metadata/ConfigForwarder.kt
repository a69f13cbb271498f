/*
 * Captures an error event once; each invoke returns what withMilestone gives back for the metadata
 * and that event.
 */
package com.sky.core.player.sdk.addon.metadata

import app.playback.EventError

internal class ConfigForwarder<T : Any>(private val event: EventError): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withMilestone(metadata, event)
    }
}

package com.sky.core.player.sdk.addon.metadata

import ads.tracking.SessionTrackingData

/**
 * Holds session tracking data; invoking it calls withUserMetadata with the metadata and that data
 * and returns the outcome.
 */
internal class OptionForwarder<T : Any>(private val sessionTrackingData: SessionTrackingData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withUserMetadata(metadata, sessionTrackingData)
    }
}

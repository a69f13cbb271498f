package com.sky.core.player.sdk.addon.metadata

import ads.tracking.SessionTrackingData

/**
 * The session tracking data is forwarded to withUserMetadata along with the current metadata.
 */
internal class OptionForwarder<T : Any>(private val sessionTrackingData: SessionTrackingData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withUserMetadata(p2, sessionTrackingData)
    }
}

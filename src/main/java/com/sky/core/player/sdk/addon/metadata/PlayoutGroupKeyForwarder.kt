package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackConfig

/**
 * Carries a playback config and playout response data and forwards them, after the metadata, to
 * withNativeLoadPlayout; the updater's return value comes back directly to the caller.
 */
internal class PlayoutGroupKeyForwarder<T : Any>(private val playbackConfig: PlaybackConfig, private val responseData: CommonPlayoutResponseData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withNativeLoadPlayout(metadata, playbackConfig, responseData)
    }
}

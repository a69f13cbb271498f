package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackConfig

/**
 * Holds a playback config and playout response data; each invoke passes the metadata, the config
 * and the response, in that order, to withNativeLoadResponse and returns what it gives back.
 */
internal class PlayoutGroupForwarder<T : Any>(private val playbackConfig: PlaybackConfig, private val responseData: CommonPlayoutResponseData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withNativeLoadResponse(metadata, playbackConfig, responseData)
    }
}

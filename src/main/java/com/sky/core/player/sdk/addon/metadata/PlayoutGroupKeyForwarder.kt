package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackConfig

/**
 * Same constructor shape as PlayoutGroupForwarder, but this one calls withNativeLoadPlayout, not
 * withNativeLoadResponse.
 */
internal class PlayoutGroupKeyForwarder<T : Any>(private val playbackConfig: PlaybackConfig, private val responseData: CommonPlayoutResponseData): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withNativeLoadPlayout(p2, playbackConfig, responseData)
    }
}

package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse

/**
 * The captured response goes to withVacResponse, and its return value is returned directly.
 */
internal class PlayoutListenerForwarder<T : Any>(private val response: VideoAdsConfigurationResponse): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withVacResponse(p2, response)
    }
}

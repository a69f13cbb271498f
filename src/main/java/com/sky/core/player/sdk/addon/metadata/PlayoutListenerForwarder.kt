package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse

/**
 * Stores a video ads configuration response and hands it with the metadata to withVacResponse,
 * returning whatever the updater produces.
 */
internal class PlayoutListenerForwarder<T : Any>(private val response: VideoAdsConfigurationResponse): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withVacResponse(metadata, response)
    }
}

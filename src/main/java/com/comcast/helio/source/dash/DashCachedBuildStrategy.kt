/*
 * Builds a DASH source factory for offline playback that reads both manifests and chunks through
 * the given cache data source factory and keeps only the configured stream keys.
 */
package com.comcast.helio.source.dash

import androidx.media3.common.StreamKey
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.offline.FilteringManifestParser
import androidx.media3.exoplayer.source.MediaSource
import app.hls.OfflinePlaylist
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.subscription.EventSubscriptionManager

internal class DashCachedBuildStrategy @JvmOverloads constructor(
    private val playerComponentFactory: PlayerComponents,
    cache: CacheDataSource.Factory,
    streamKeys: List<StreamKey>,
    playlistUrl: String,
    guid: String = cl.i_2.a(26295),
) : OfflinePlaylist(cache, streamKeys, playlistUrl, guid) {
    /**
     * Every call builds a new factory, and the event subscription manager is handed to the
     * manifest parser.
     */
    override fun createSourceFactory(eventSubscriptionManager: EventSubscriptionManager): MediaSource.Factory {
        // The second argument (1) is the maximum number of segments per chunk load, so each chunk
        // request fetches one segment.
        val factory = DashMediaSource.Factory(
            DefaultDashChunkSource.Factory(cache, 1),
            cache,
        )
        // Loads from the cache use the same error policy as online playback.
        factory.setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
        // Only the configured stream keys are kept from the parsed manifest
        factory.setManifestParser(
            FilteringManifestParser(
                HelioDashManifestParser(eventSubscriptionManager),
                streamKeys,
            ),
        )
        return factory
    }
}

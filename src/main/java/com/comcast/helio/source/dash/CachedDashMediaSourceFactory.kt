/*
 * Supplies the media-source factory that plays a cached DASH download. Both chunks and manifests
 * are read through the cache data-source factory. Load errors are handled by a custom policy built
 * from the player components. The parsed manifest is filtered down to the stored stream keys. The
 * event subscription manager passed to createSourceFactory goes to the manifest parser.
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
import strings.StringDecoder

class CachedDashMediaSourceFactory @JvmOverloads constructor(
    private val playerComponentFactory: PlayerComponents,
    cache: CacheDataSource.Factory,
    streamKeys: List<StreamKey>,
    playlistUrl: String,
    guid: String = StringDecoder.decode(26489)
) : OfflinePlaylist(cache, streamKeys, playlistUrl, guid) {

    override fun createSourceFactory(eventSubscriptionManager: EventSubscriptionManager): MediaSource.Factory {

        // The second argument is the maximum number of segments per load, so each chunk request
        // fetches a single segment.
        val dataSourceFactory = DefaultDashChunkSource.Factory(
            cache,
            1,
        )

        // The cache factory also serves as the manifest data source, so the manifest is read
        // through the cache as well.
        return DashMediaSource.Factory(dataSourceFactory, cache).apply {
            setLoadErrorHandlingPolicy(
                CustomErrorHandlingPolicy(
                    playerComponentFactory
                )
            )
            // FilteringManifestParser trims the parsed manifest to streamKeys, so only the listed
            // streams remain selectable.
            setManifestParser(
                FilteringManifestParser(
                    HelioDashManifestParser(eventSubscriptionManager),
                    streamKeys
                )
            )
        }
    }
}

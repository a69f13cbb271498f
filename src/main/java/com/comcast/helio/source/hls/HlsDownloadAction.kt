/*
 * Offline HLS playlist whose createSourceFactory builds an HlsMediaSource.Factory that reads
 * through the cache data source factory held by OfflinePlaylist. The factory applies the custom
 * load-error policy. Its playlist parser gets both the event subscription manager and the stream
 * keys, so parsed playlists are narrowed to those keys.
 */
package com.comcast.helio.source.hls

import androidx.media3.common.StreamKey
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import app.hls.OfflinePlaylist
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.subscription.EventSubscriptionManager
import strings.StringDecoder

internal class HlsDownloadAction @JvmOverloads constructor(
        private val playerComponentFactory: PlayerComponents,
        cache: CacheDataSource.Factory,
        streamKeys: List<StreamKey>,
        playlistUrl: String,
        guid: String = StringDecoder.decode(15521)
) : OfflinePlaylist(cache, streamKeys, playlistUrl, guid) {

    /**
     * Nothing is cached between calls, so each call returns a separate factory tied to the manager
     * passed in.
     */
    override fun createSourceFactory(eventSubscriptionManager: EventSubscriptionManager): MediaSource.Factory {
        return HlsMediaSource.Factory(DefaultHlsDataSourceFactory(cache)).apply {
            setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
            setPlaylistParserFactory(HlsPlaylistParserFactory(eventSubscriptionManager, streamKeys))
        }
    }
}

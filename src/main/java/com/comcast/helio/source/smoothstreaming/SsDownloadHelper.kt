/*
 * Provides Smooth Streaming playback for an OfflinePlaylist whose data comes through a
 * CacheDataSource.Factory. The base class takes cache, streamKeys, playlistUrl and guid, and this
 * subclass adds only createSourceFactory. Its manifest parsing wraps a duration-reporting parser
 * inside a stream-key filter.
 */
package com.comcast.helio.source.smoothstreaming

import androidx.media3.common.StreamKey
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.FilteringManifestParser
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.smoothstreaming.manifest.SsManifestParser
import androidx.media3.exoplayer.source.MediaSource
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.subscription.EventSubscriptionManager
import app.hls.OfflinePlaylist
import strings.StringDecoder

class SsDownloadHelper @JvmOverloads constructor(private val playerComponentFactory: PlayerComponents,
                                                 cache: CacheDataSource.Factory,
                                                 streamKeys: List<StreamKey>,
                                                 playlistUrl: String,
                                                 guid: String = StringDecoder.lookup(5122)
): OfflinePlaylist(cache, streamKeys, playlistUrl, guid) {
    /**
     * A new factory is built on every call, so its parser posts to the eventSubscriptionManager
     * passed to that call.
     */
    override fun createSourceFactory(eventSubscriptionManager: EventSubscriptionManager): MediaSource.Factory = SsMediaSource.Factory(cache).apply {
        setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
        // With an empty language list, HelioSsManifestParser removes no tracks;
        // FilteringManifestParser then cuts the parsed manifest down to streamKeys.
        setManifestParser(
            FilteringManifestParser(
                HelioSsManifestParser(
                    SsManifestParser(),
                    eventSubscriptionManager,
                    emptyList()
                ),
                streamKeys
            )
        )
    }
}

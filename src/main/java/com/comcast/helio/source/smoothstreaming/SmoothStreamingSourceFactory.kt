/*
 * Builds the Smooth Streaming MediaSource.Factory for an offline playlist: data comes from the
 * cache factory, load errors follow a custom policy, and manifests pass through a chain of parsers
 * that ends by filtering streams.
 */
package com.comcast.helio.source.smoothstreaming

import androidx.media3.common.StreamKey
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.FilteringManifestParser
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.smoothstreaming.manifest.SsManifestParser
import androidx.media3.exoplayer.source.MediaSource
import cl.i_2
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.subscription.EventSubscriptionManager
import app.hls.OfflinePlaylist

class SmoothStreamingSourceFactory @JvmOverloads constructor(
    private val playerComponentFactory: PlayerComponents,
    cache: CacheDataSource.Factory,
    streamKeys: MutableList<StreamKey>,
    playlistUrl: String,
    guid: String = i_2.a(4713)
) :
    OfflinePlaylist(
        cache,
        streamKeys,
        playlistUrl,
        guid
    ) {

    override fun createSourceFactory(eventSubscriptionManager: EventSubscriptionManager): MediaSource.Factory {
        // Here cache and streamKeys are the OfflinePlaylist members, because plain constructor
        // parameters are not visible inside methods.
        val dashMediaSourceFactory = SsMediaSource.Factory(cache).apply {
            setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
            // SsManifestParser parses first, HelioSsManifestParser wraps it with the event
            // manager, and FilteringManifestParser copies the result down to the streams in
            // streamKeys; an empty key list leaves the manifest whole.
            setManifestParser(
                FilteringManifestParser(
                    HelioSsManifestParser(
                        SsManifestParser(), eventSubscriptionManager, emptyList()), streamKeys
                )
            )
        }
        return dashMediaSourceFactory
    }
}

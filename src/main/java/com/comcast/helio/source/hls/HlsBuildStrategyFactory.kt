/*
 * Hands out HLS media source builders that share one HlsMediaSource.Factory. That factory reads
 * HLS data through the given HTTP data source factory, applies the custom load-error policy, and
 * parses playlists with the local parser factory bound to the event subscription manager. Each
 * createBuildStrategy call pairs it with a playlist URL, the main handler and a load-state
 * listener.
 */
package com.comcast.helio.source.hls

import android.os.Handler
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.subscription.EventSubscriptionManager

internal class HlsBuildStrategyFactory(
        httpDataSourceFactory: HttpDataSource.Factory,
        drmSessionManagerProvider: DrmSessionManagerProvider?,
        eventSubscriptionManager: EventSubscriptionManager,
        private val playerComponentFactory: PlayerComponents,
        private val mainHandler: Handler
) {
    /**
     * Built on the first createBuildStrategy call and reused afterwards; Kotlin's default lazy is
     * synchronized, so racing first calls still create a single factory.
     */
    private val hlsMediaSourceFactory by lazy {
        val dataSourceFactory = DefaultHlsDataSourceFactory(httpDataSourceFactory)
        HlsMediaSource.Factory(dataSourceFactory).apply {
            // With a null provider the factory keeps its default DRM setup.
            drmSessionManagerProvider?.let { setDrmSessionManagerProvider(it) }
            setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
            setPlaylistParserFactory(HlsPlaylistParserFactory(eventSubscriptionManager))
        }
    }

    fun createBuildStrategy(
            playlistUrl: String,
            listener: LoadStateEventLogger
    ) = HlsMediaSourceBuilder(playlistUrl, hlsMediaSourceFactory, mainHandler, listener)
}

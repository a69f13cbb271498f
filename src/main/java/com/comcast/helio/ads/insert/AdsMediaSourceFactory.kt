/*
 * Builds ExoPlayer media sources for ad streams by picking an HLS or DASH factory from the stream
 * type parsed from the item's URI path. createMediaSource sets up the chosen factory with the
 * shared HTTP data source factory and the current load error policy, then hands creation to it.
 * Unsupported or unclassified items throw IllegalArgumentException. DASH manifests go through
 * HelioDashManifestParser, whose track exclusions come from the player settings. The load error
 * policy is read only when a source is built, so setLoadErrorHandlingPolicy must be called before
 * createMediaSource to affect that source.
 */
package com.comcast.helio.ads.insert

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.comcast.helio.ads.StreamType
import com.comcast.helio.ads.parseStreamType
import com.comcast.helio.api.player.AbstractPlayerFactory
import com.comcast.helio.source.NoRetryErrorHandlingPolicy
import com.comcast.helio.source.dash.HelioDashManifestParser
import com.comcast.helio.source.hls.HlsPlaylistParserFactory
import app.mediasource.SingleMediaSourceProvider
import strings.StringDecoder

/**
 * A MediaSource Factory that wraps around the Dash and Hls MediaSourceFactories.
 */
class AdsMediaSourceFactory(
    private val httpDataSourceFactory: HttpDataSource.Factory,
    playerComponentFactory: AbstractPlayerFactory,
) : MediaSource.Factory {
    /**
     * Player settings that are read on each DASH build to set the manifest parser's flags.
     */
    private val playerDependencies = playerComponentFactory.playerSettings

    /**
     * Starts as NoRetryErrorHandlingPolicy until setLoadErrorHandlingPolicy replaces it. Each new
     * source takes whatever value is current when it is created.
     */
    private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy = NoRetryErrorHandlingPolicy()

    /**
     * The source is built right away, so an unsupported URI throws here before any
     * SingleMediaSourceProvider exists.
     */
    fun createMediaSourceFromUri(uri: Uri): SingleMediaSourceProvider {
        val factory = createMediaSource(MediaItem.fromUri(uri))

        return SingleMediaSourceProvider(factory)
    }

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        // A new delegate factory is built on every call. A missing local configuration, URI or
        // path, or a null result from parseStreamType, falls to the null branch.
        val mediaSourceFactory: MediaSource.Factory = when (mediaItem.localConfiguration?.uri?.path?.let { parseStreamType(it) }) {
            StreamType.HLS -> {
                HlsMediaSource.Factory(httpDataSourceFactory)
                    .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                    .setPlaylistParserFactory(HlsPlaylistParserFactory(null))
            }

            StreamType.DASH -> {
                // Support flags are turned into exclusions. For example, isEac3Supported false
                // gives excludeEac3 true, and is60fpsSupported false gives exclude60fps true.
                DashMediaSource.Factory(httpDataSourceFactory)
                    .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                    .setManifestParser(
                        HelioDashManifestParser(
                            null,
                            excludeEac3 = !playerDependencies.isEac3Supported,
                            exclude60fps = !playerDependencies.is60fpsSupported,
                            apply4k60fpsOutOfMemoryTracksWorkaround = playerDependencies.apply4k60fpsOutOfMemoryTracksWorkaround,
                            preferredTextTrackFormatType = playerDependencies.preferredTextTrackFormatType
                        )
                    )
            }

            // Both failure branches throw IllegalArgumentException with a message from
            // StringDecoder. The two branches differ only in the message id they pass.
            StreamType.UNSUPPORTED ->
                throw IllegalArgumentException(StringDecoder.a(2998))
            null -> {
                throw IllegalArgumentException(StringDecoder.a(3002))
            }
        }

        return mediaSourceFactory.createMediaSource(mediaItem)
    }

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory {
        // DRM is not supported; the provider is ignored.
        return this
    }

    /**
     * Only the two types that have a building branch in createMediaSource are listed.
     */
    override fun getSupportedTypes(): IntArray {
        return intArrayOf(
            C.CONTENT_TYPE_DASH,
            C.CONTENT_TYPE_HLS
        )
    }

    /**
     * Returns this so calls can be chained, as the MediaSource.Factory contract expects.
     */
    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy
        return this
    }
}

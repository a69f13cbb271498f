package com.comcast.helio.source.smoothstreaming

import android.os.Handler
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.smoothstreaming.manifest.SsManifestParser
import com.comcast.helio.api.player.AbstractPlayerFactory
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.subscription.EventSubscriptionManager

/**
 * Builder for [SsMediaSource] objects
 * @param httpDataSourceFactory an [HttpDataSource.Factory] to be used for loading the manifest and segments
 * @param mainHandler an android `Handler` to be used for logging
 * @param eventSubscriptionManager an event subscription manager for dispatching timeline events
 * @param playerComponentFactory an [AbstractPlayerFactory] for the parameters needed
 *                     to build the player.
 */
internal class SsBuildStrategyFactory(httpDataSourceFactory: HttpDataSource.Factory,
                     drmSessionManagerProvider: DrmSessionManagerProvider?,
                     eventSubscriptionManager: EventSubscriptionManager,
                     playerComponentFactory: AbstractPlayerFactory,
                                      private val mainHandler: Handler) {
    /**
     * Read once, when this factory is constructed.
     */
    private val playerComponents = playerComponentFactory.playerSettings

    /**
     * Created lazily on the first createProvider call. One parser instance serves every source
     * this factory creates, so its last start time is shared between streams.
     */
    private val mediaSourceFactory: SsMediaSource.Factory by lazy {
        SsMediaSource.Factory(httpDataSourceFactory).apply {
            if(drmSessionManagerProvider != null) setDrmSessionManagerProvider(drmSessionManagerProvider)
            setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
            setManifestParser(
                HelioSsManifestParser(
                    SsManifestParser(),
                    eventSubscriptionManager,
                    this@SsBuildStrategyFactory.playerComponents.filterUnsupportedLanguagesTextTracks
                )
            )
        }
    }

    fun createProvider(playlistUrl: String, listener: LoadStateEventLogger) : SmoothStreamingMediaSourceProvider {
        return SmoothStreamingMediaSourceProvider(
            playlistUrl,
            mediaSourceFactory,
            mainHandler,
            listener
        )
    }
}

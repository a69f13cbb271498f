package com.comcast.helio.source.progressive

import android.os.Handler
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.comcast.helio.api.player.AbstractPlayerFactory
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.source.LoadStateEventLogger

/**
 * Builder for [ProgressiveMediaSource] objects
 * @param httpDataSourceFactory an [HttpDataSource.Factory] to be used for loading the manifest and segments
 * @param handler an android `Handler` to be used for logging
 * @param playerComponentFactory an [AbstractPlayerFactory] for the parameters needed
 *                     to build the player.
 */
internal class ProgressiveBuildStrategyFactory(httpDataSourceFactory: HttpDataSource.Factory,
                     drmSessionManagerProvider: DrmSessionManagerProvider?,
                     playerComponentFactory: AbstractPlayerFactory,
                                               private val handler: Handler)  {
    /**
     * Built on the first createProvider call, then shared by every provider this factory returns.
     */
    private val mediaSourceFactory: ProgressiveMediaSource.Factory by lazy {
        ProgressiveMediaSource.Factory(httpDataSourceFactory).apply {
            // The DRM provider is set only when one is given, so otherwise the factory keeps its
            // default.
            if(drmSessionManagerProvider != null) setDrmSessionManagerProvider(drmSessionManagerProvider)
            setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
        }
    }


    fun createProvider(manifestUrl: String, listener: LoadStateEventLogger) : ProgressiveMediaSourceProvider {
        return ProgressiveMediaSourceProvider(manifestUrl,
            mediaSourceFactory,
            handler,
            listener)
    }
}

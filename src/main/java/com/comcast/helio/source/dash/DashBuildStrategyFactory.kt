/*
 * Builds DASH media source providers that share one DashMediaSource.Factory, which is created on
 * first use and configured from the player settings. That factory loads manifests through the HTTP
 * data source factory and chunks through a chunk source built on a DataSourceFactoryProvider. It
 * also sets the DRM provider when one is given, the custom load-error policy, and a
 * HelioDashManifestParser that applies the configured exclusions and the manifest patcher. Each
 * create method wraps the shared factory, the handler and a listener in a provider, and the caller
 * gets the MediaSource from that provider.
 */
package com.comcast.helio.source.dash

import android.content.Context
import android.os.Handler
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import chunk.ChunkSourceFactoryProvider
import com.comcast.helio.ads.Ad
import com.comcast.helio.api.player.AbstractPlayerFactory
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.comcast.helio.subscription.EventSubscriptionManager
import datasource.DataSourceFactoryProvider

internal class DashBuildStrategyFactory(
    context: Context,
    httpDataSourceFactory: HttpDataSource.Factory,
    drmSessionManagerProvider: DrmSessionManagerProvider?,
    transferListener: TransferListener,
    private val playerComponentFactory: AbstractPlayerFactory,
    private val eventSubscriptionManager: EventSubscriptionManager,
    private val manifestPatcher: ManifestPatcher,
    private val handler: Handler,
) {

    /**
     * The settings object is taken once at construction, but the lazy block reads its fields only
     * when the factory is first built.
     */
    private val playerConfiguration = playerComponentFactory.playerSettings
    /**
     * Passed to the ad and URL providers; createDashManifestSource does not use it.
     */
    private val adaptiveConfig = playerComponentFactory.getAdaptationPolicy().getAdaptiveConfig()
    /**
     * Built on the first create call, which reads this property, and then shared by every provider
     * this instance returns; Kotlin's default lazy is synchronized.
     */
    private val dashMediaSourceFactory: DashMediaSource.Factory by lazy {
        val dataSourceFactoryProvider = DataSourceFactoryProvider(context, httpDataSourceFactory, transferListener)
        val chunkSourceFactoryProvider = ChunkSourceFactoryProvider(dataSourceFactoryProvider)
        // The second argument is the data source for manifest loads, so manifests go straight
        // through httpDataSourceFactory while chunks go through the provider chain.
        DashMediaSource.Factory(chunkSourceFactoryProvider.createChunkSourceFactory(), httpDataSourceFactory)
            .also { factory ->
                drmSessionManagerProvider?.let { deams ->
                    factory.setDrmSessionManagerProvider(deams)
                }

                // Load-error decisions for both manifests and chunks go through this policy.
                factory.setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
                val subMgr = eventSubscriptionManager
                // The support flags are negated into exclusions: for example, isEac3Supported =
                // false gives excludeEac3 = true, so the parser drops EAC3 tracks.
                val eac = !playerConfiguration.isEac3Supported
                val fps60 = !playerConfiguration.is60fpsSupported
                val workaround4k60fps = playerConfiguration.apply4k60fpsOutOfMemoryTracksWorkaround
                val adsParsing = playerConfiguration.manifestAdsParsingEnabled
                val textFormatExt = playerConfiguration.preferredTextTrackFormatType
                val manifestPatcher = manifestPatcher
                val hideEventStreams = playerConfiguration.hideEventStreams
                // This parser replaces the library's default DASH manifest parser for every source
                // from this factory.
                factory.setManifestParser(
                    HelioDashManifestParser(
                        subMgr,
                        excludeEac3 = eac,
                        exclude60fps = fps60,
                        hideEventStreams = hideEventStreams,
                        apply4k60fpsOutOfMemoryTracksWorkaround = workaround4k60fps,
                        preferredTextTrackFormatType = textFormatExt,
                        enableAdsParsing = adsParsing,
                        manifestPatcher = manifestPatcher,
                    ),
                )

                // A live stream whose manifest names no presentation delay plays the
                // configured delay behind its live edge.
                factory.setFallbackTargetLiveOffsetMs(playerConfiguration.livePresentationDelayMs)
            }
    }

    /**
     * Provider for an ad whose manifest is loaded from manifestUrl, tagged with the ad break id
     * and the ad.
     */
    fun createDashAdMedia(
        manifestUrl: String,
        listener: LoadStateEventLogger,
        adBreakId: String,
        ad: Ad,
    ) = AdDashMediaSourceProvider(
        manifestUrl,
        dashMediaSourceFactory,
        adaptiveConfig,
        handler = handler,
        listener = listener,
        adBreakId = adBreakId,
        ad = ad,
    )

    /**
     * Provider for a manifest that is already parsed; preferLiveConfigurationFromManifest keeps
     * its default of false.
     */
    fun createDashManifestSource(
        dashManifest: DashManifest,
        listener: LoadStateEventLogger,
    ) = DashMediaSourceProvider(
        dashManifest,
        dashMediaSourceFactory,
        handler = handler,
        listener = listener,
    )

    /**
     * Provider that loads its manifest from manifestUrl.
     */
    fun createDashUrlSource(
        manifestUrl: String,
        listener: LoadStateEventLogger,
    ) = DashMediaSourceProvider2(
        manifestUrl, dashMediaSourceFactory, adaptiveConfig,
        handler = handler, listener = listener,
    )
}

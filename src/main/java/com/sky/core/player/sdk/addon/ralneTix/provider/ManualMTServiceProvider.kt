/*
 * Builds the advert config for the manual integration. It needs user tracking data, which it
 * combines with the playout response, the VOD proxy base URL and auth key, and the app's session
 * config into a request config. It then asks the supplied factory for an ad service and pairs that
 * service with a proxy endpoint URL. When manifest manipulation is on, that URL also carries the
 * stream URL's query prefix.
 */
package com.sky.core.player.sdk.addon.ralneTix.provider

import ads.tracking.SessionTrackingData
import ads3.ProxyConfig
import app.ads.ManualRequestConfigBuilder
import appconfig.AppConfiguration
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.internal.util.UrlComponents
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertServiceFactory
import com.sky.core.player.sdk.addon.util.UrlUtil
import ralnetix.AdvertConfig
import org.kodein.di.instance
import playback.session.PlaybackParams
import strings.StringDecoder

/**
 * Provides service for manual integration
 */
internal class ManualMTServiceProvider(
    private val configuration: ProxyConfig.VodProxy,
    private val injector: CommonDi
) : MTServiceProvider {
    private val advertServiceDelegate: UrlUtil by injector.instance()

    override suspend fun createPlaybackSession(
        userMetadata: SessionTrackingData?,
        sessionData: PlaybackParams?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        isAdsOnPauseEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        isPrefetch: Boolean,
        livePrerollEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        ralneTixAdvertServiceFactory: RalneTixAdvertServiceFactory,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?,
        manifestManipulatorEnabled: Boolean,
        audioCodec: String
    ): AdvertConfig? =
        if (userMetadata == null) {
            // Missing tracking data is fatal here: the request config builder needs it, so the
            // call throws rather than returning null.
            throw IllegalStateException(StringDecoder.decode(8277))
        } else {
            // Local delegated property, so the injector lookup happens on first access during this
            // call, only on the branch where tracking data exists.
            val appConfiguration: AppConfiguration by injector.instance()

            // A decoded prefix is joined directly to the configured proxy endpoint, with no
            // separator inserted between them.
            val mtProxyEndpoint = "${StringDecoder.decode(8276)}${configuration.proxyEndpoint}"
            // The parsed stream URL is used only for its query prefix, and only when manifest
            // manipulation is enabled.
            val urlComponent = UrlComponents(playoutResponse.session.streamUrl)

            val requestConfig = ManualRequestConfigBuilder(
                userMetadata,
                playoutResponse,
                configuration.vodBaseUrl,
                configuration.authKey,
                appConfiguration.getSessionConfig()
            ).build()

            // An ampersand joins the query prefix, so the endpoint string is treated as already
            // holding a query; for example, endpoint E and prefix q=1 give E&q=1.
            val proxsiedUrl = if (manifestManipulatorEnabled) {
                "$mtProxyEndpoint&${urlComponent.queryPrefix}"
            } else {
                mtProxyEndpoint
            }
            // The factory takes the flags in the order ads-on-pause, frame ads, infinite DVR
            // window, pre-init, which differs from this method's parameter order.
            AdvertConfig(
                ralneTixAdvertServiceFactory.createService(requestConfig, isAdsOnPauseEnabled, isFrameAdsEnabled, isInfiniteDvrWindow, disablePreInit),
                proxsiedUrl
            )
        }
}

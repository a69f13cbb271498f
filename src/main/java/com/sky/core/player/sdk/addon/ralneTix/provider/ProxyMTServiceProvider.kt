/*
 * Builds the advert config for the proxy integration. It first checks that tracking data, playback
 * params and a stream URL path are present. It then branches on the playout response's DAI
 * mid-roll flag. When the flag is set, it builds an ads request URL through the proxy endpoint,
 * stores a rebuilt session on the playout response, flattens the VAM player parameters into
 * strings and has the factory create the service. When the flag is not set, it only logs the ad
 * instructions and returns a config with neither service nor URL.
 */
package com.sky.core.player.sdk.addon.ralneTix.provider

import ads.tracking.SessionTrackingData
import ads3.ProxyConfig
import app.ads.ProxyRequestConfigBuilder
import app.playback.AdInsertionServer
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.internal.util.URLEncoder2
import com.sky.core.player.addon.common.internal.util.UrlComponents
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions2.Companion.orDefault
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertServiceFactory
import com.sky.core.player.sdk.addon.util.UrlUtil
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VamParametersSource
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsAddonConfig
import com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu.VAMParameters
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.properties.Properties
import ralnetix.AdvertConfig
import org.kodein.di.DIAware
import org.kodein.di.instance
import playback.session.PlaybackParams
import strings.StringDecoder

/**
 * Provides service for proxy integration
 */
@OptIn(ExperimentalSerializationApi::class)
internal class ProxyMTServiceProvider(
    injector: DIAware,
    private val configuration: ProxyConfig.ProxyMode,
    addonName: String
) : MTServiceProvider {
    /**
     * Encodes the playback host header value and the player parameter map before they go into the
     * proxy request.
     */
    private val settings: URLEncoder2 by injector.instance()
    /**
     * Resolved with an argument built from the addon name and the injector's DI container; it
     * supplies the VAM parameters used on the mid-roll path.
     */
    private val videoAdsConfig: VamParametersSource by injector.di.instance(arg = VideoAdsAddonConfig(addonName, injector.di))
    private val logger: Logger2 by injector.instance(arg = StringDecoder.decode(8242))
    private val adService: UrlUtil by injector.instance()

    companion object

    /**
     * Fixed query parameters attached to every proxy request built by buildRalneTixService.
     */
    private fun getDefaultQueryParams() = mapOf(
        StringDecoder.decode(8243) to StringDecoder.decode(8244),
        StringDecoder.decode(8245) to StringDecoder.decode(8246)
    )

    /**
     * Passes no first argument to the request builder. It adds a host header only when a playback
     * host is known and sends no headers otherwise, then forwards the built config and the flags
     * to the factory.
     */
    private fun buildRalneTixService(
        vamParams: Map<String, String>,
        playbackHost: String?,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        ralneTixAdvertServiceFactory: RalneTixAdvertServiceFactory
    ) = ralneTixAdvertServiceFactory.createService(
        ProxyRequestConfigBuilder(
            null,
            queryParameters = getDefaultQueryParams(),
            headers = playbackHost?.let { mapOf(StringDecoder.decode(8247) to settings.encode(it)) }
                ?: emptyMap(),
            playerParameters = settings.encodeMap(vamParams)
        ).build(),
        isAdsOnPauseEnabled, isFrameAdsEnabled, isInfiniteDvrWindow, disablePreInit
    )

    @OptIn(ExperimentalSerializationApi::class)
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
    ): AdvertConfig? {
        // Parsed once and reused below for the path, the query prefix and the host.
        val manifestUrlComponent = UrlComponents(playoutResponse.session.streamUrl)
        val manifestUrl = manifestUrlComponent.path
        // Both checks run before the mid-roll branch, so even the path that creates no service
        // throws when metadata or the manifest path is missing.
        return if (userMetadata == null || sessionData == null) {
            throw IllegalStateException(StringDecoder.decode(8255))
        } else if (manifestUrl == null) {
            throw IllegalStateException(StringDecoder.decode(8254))
        } else {

            // Declared without a value, so each branch must assign it exactly once; it becomes the
            // URL in the returned config.
            val adsRequestUrl: String?
            val service = if (playoutResponse.adInstructions.orDefault().daiMidRollEnabled) {
                // The manifest path comes after the proxy endpoint and a slash, followed by a
                // decoded suffix; for example, endpoint P and path a/b.mpd give prefix + P/a/b.mpd
                // + suffix.
                val requestUrl = "${StringDecoder.decode(8248)}${configuration.proxyEndpoint}/$manifestUrl${StringDecoder.decode(8249)}"
                adsRequestUrl = if (manifestManipulatorEnabled) "$requestUrl&${manifestUrlComponent.queryPrefix}" else requestUrl
                // Rebuilds the session from the original stream URL and the ads request URL and
                // writes it back onto the playout response object the caller passed in.
                playoutResponse.session =
                    playoutResponse.session.toModified(playoutResponse.session.streamUrl, adsRequestUrl)

                val playerParamsMap = videoAdsConfig.buildParameters(
                    userMetadata,
                    sessionData,
                    isPrefetch,
                    livePrerollEnabled,
                    isFrameAdsEnabled,
                    assetMetadata,
                    AdInsertionServer.RalneTix,
                    selectedAudio,
                    selectedSubtitle,
                    territory,
                )

                // Properties flattens the VAMParameters object into key-value pairs; each value
                // becomes a string because buildRalneTixService takes a Map<String, String>.
                val map = Properties.encodeToMap(VAMParameters.serializer(), playerParamsMap)
                    .mapValues { (_, value) -> value.toString() }
                // The stream URL's host, when present, becomes the playback host header.
                buildRalneTixService(map, manifestUrlComponent.host, isAdsOnPauseEnabled, isFrameAdsEnabled, isInfiniteDvrWindow, disablePreInit, ralneTixAdvertServiceFactory)
            } else {
                adsRequestUrl = null
                // With mid-roll off, no proxy request is built; the log message picks one of two
                // decoded fragments depending on whether pre-roll is enabled.
                playoutResponse.adInstructions.orDefault().run {
                    logger.info("$this${StringDecoder.decode(8250)}${if (daiPreRollEnabled) StringDecoder.decode(8251) else StringDecoder.decode(8252)}${StringDecoder.decode(8253)}")
                }
                null
            }
            // With mid-roll off this is AdvertConfig(null, null), not a null result.
            AdvertConfig(service, adsRequestUrl)
        }
    }
}

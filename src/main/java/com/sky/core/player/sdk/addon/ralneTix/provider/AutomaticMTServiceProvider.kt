/*
 * Builds the advert configuration for one playback session. createPlaybackSession fetches ad
 * parameters from the injected parameter source and checks that the response and stream URL hold
 * what it needs. When DAI mid-rolls are enabled, it points the session's manifest at the proxy
 * endpoint and calls buildService. buildService merges the fetched parameters into bootstrap
 * values for the RalneTix advert service. The passed playoutResponse is changed in place, so
 * callers see the rewritten session after the call.
 */
package com.sky.core.player.sdk.addon.ralneTix.provider

import ads.tracking.SessionTrackingData
import ads3.ProxyConfig
import app.ads.AdParametersBuilder
import app.playback.AdInsertionServer
import cl.i_2
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.internal.util.URLEncoder2
import com.sky.core.player.addon.common.internal.util.UrlComponents
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions2.Companion.orDefault
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.playout.flattenNestedConfig
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertService
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertServiceFactory
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VamParametersSource
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsAddonConfig
import ralnetix.AdvertConfig
import org.kodein.di.DIAware
import org.kodein.di.instance
import playback.session.PlaybackParams

/**
 * Supplies RalneTix advert config via the VAM proxy endpoint in configuration.
 */
internal class AutomaticMTServiceProvider(
    injector: DIAware,
    private val configuration: ProxyConfig.VamProxy,
    addonName: String,
) : MTServiceProvider {

    /**
     * Kodein delegates resolve lazily, so the logger, the encoder and the parameter source are
     * looked up on first use, not at construction.
     */
    private val logger by injector.instance<String, Logger2>(arg = i_2.a(8298))
    private val urlEncoder by injector.instance<URLEncoder2>()

    /**
     * The source is keyed by a VideoAdsAddonConfig built from addonName and this injector's DI
     * container.
     */
    private val parametersSource by injector.di.instance<VideoAdsAddonConfig, VamParametersSource>(
        arg = VideoAdsAddonConfig(addonName, injector.di),
    )

    /**
     * Turns the fetched response into encoded bootstrap parameters and asks the factory for a
     * service; the four flags pass through unchanged.
     */
    private fun buildService(
        vacResponse: VideoAdsConfigurationResponse,
        playbackHost: String?,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        ralneTixAdvertServiceFactory: RalneTixAdvertServiceFactory,
    ): RalneTixAdvertService {
        // Nested slot parameters get prefixed keys; a null slotParameters contributes nothing.
        val flatConfig = vacResponse.slotParameters?.flattenNestedConfig(
            shouldPrefixKeyForNestedObjects = true,
        ).orEmpty()

        // The concatenation order sets precedence under the first-value rule: global parameters
        // beat key-values, which beat slot parameters. For example, "k" as "a" in globals and "b"
        // in keyValues yields "a".
        val allParametersAndValues = vacResponse.globalParameters
            .asSequence()
            .plus(vacResponse.keyValues.asSequence())
            .plus(flatConfig.asSequence())

        val defaultParameters = defaultParameters()

        // Only the first value per key is kept; pass-through keys are not URL-encoded
        val values = allParametersAndValues
            .groupBy(
                keySelector = { it.key },
                valueTransform = { it.value },
            )
            .mapValues { (name, value) ->
                if (name in passThroughKeys) {
                    // groupBy never yields an empty list, so first() always has an element.
                    value.first()
                } else {
                    urlEncoder.encode(value.first())
                }
            }
            .mapKeys { (name) -> urlEncoder.encode(name) }

        // With no host in the stream URL this map is empty and no host parameter is added;
        // otherwise the host is URL-encoded.
        val np = playbackHost
            ?.let { mapOf(
                i_2.a(8303) to urlEncoder.encode(it),
            ) }
            .orEmpty()


        return ralneTixAdvertServiceFactory.createService(
            bootstrapParams = AdParametersBuilder(
                values = values,
                additionalValues = np,
                defaults = defaultParameters,
            ).build(),
            isAdsOnPauseEnabled = isAdsOnPauseEnabled,
            isFrameAdsEnabled = isFrameAdsEnabled,
            isInfiniteDvrWindow = isInfiniteDvrWindow,
            disablePreInit = disablePreInit,
        )
    }

    /**
     * Fixed pair handed to AdParametersBuilder as its defaults.
     */
    private fun defaultParameters() = mapOf(
        i_2.a(8299) to i_2.a(8300),
        i_2.a(8301) to i_2.a(8302),
    )

    /**
     * Fetches ad parameters and, when DAI mid-rolls are enabled, builds the proxy manifest URL and
     * the RalneTix service.
     */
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
        audioCodec: String,
    ): AdvertConfig {
        // Throws IllegalStateException when either argument is null, before any fetch; both are
        // smart-cast to non-null afterwards.
        check(userMetadata != null && sessionData != null) { i_2.a(8310) }

        // The path and query parts feed the proxy URL, and the host feeds buildService.
        val streamURLComponents = UrlComponents(playoutResponse.session.streamUrl)
        val playbackPath = streamURLComponents.path

        val vacResponse = parametersSource.fetchParameters(
            userMetadata = userMetadata,
            sessionData = sessionData,
            isPrefetch = isPrefetch,
            livePrerollEnabled = livePrerollEnabled,
            isFrameAdsEnabled = isFrameAdsEnabled,
            assetMetadata = assetMetadata,
            vacVariant = AdInsertionServer.RalneTix,
            selectedAudio = selectedAudio,
            selectedSubtitle = selectedSubtitle,
            territory = territory,
        )
        // These checks throw IllegalStateException; mtConfig and the path are both appended to the
        // proxy URL, and the path check runs only after the fetch.
        check(vacResponse.mtConfig != null) { i_2.a(8309) }
        check(playbackPath != null) { i_2.a(8308) }

        var service: RalneTixAdvertService? = null
        var manifest: String? = null
        val daiMidRoll = playoutResponse.adInstructions.orDefault().daiMidRollEnabled
        if (daiMidRoll) {
            // Layout: fixed prefix, proxy endpoint, '/', stream path, fixed separator, then
            // mtConfig. For example, endpoint "p" and path "a/b" give prefix + "p/a/b" + separator
            // + mtConfig.
            val mediaTailordProxy = buildString { append(i_2.a(8305)).append(configuration.proxyEndpoint).append('/').append(playbackPath).append(i_2.a(8306)).append(vacResponse.mtConfig) }
            // With manifest manipulation, the original stream query prefix is joined after '&'.
            manifest = if (manifestManipulatorEnabled) {
                mediaTailordProxy + '&' + streamURLComponents.queryPrefix
            } else {
                mediaTailordProxy
            }

            // Keeps the original stream URL and adds the proxy manifest; this must precede
            // buildService only in program order, as the service does not read the session.
            playoutResponse.session = playoutResponse.session.toModified(playoutResponse.session.streamUrl, manifest)

            service = buildService(
                vacResponse = vacResponse,
                playbackHost = streamURLComponents.host,
                isAdsOnPauseEnabled = isAdsOnPauseEnabled,
                isFrameAdsEnabled = isFrameAdsEnabled,
                isInfiniteDvrWindow = isInfiniteDvrWindow,
                disablePreInit = disablePreInit,
                ralneTixAdvertServiceFactory = ralneTixAdvertServiceFactory,
            )
        } else {
            // On this path service and manifest stay null, so the returned config has neither an
            // advert service nor a bootstrap URL.
            logger.info(playoutResponse.adInstructions.orDefault().toString() + i_2.a(8307))
        }

        // The preroll schedule is returned only when live preroll is enabled, whether or not
        // mid-rolls are.
        val prerollSchedule = vacResponse.livePrerollJson?.takeIf { livePrerollEnabled }
        return AdvertConfig(
            advertService = service,
            bootstrapUrl = manifest,
            livePreroll = prerollSchedule,
        )
    }

    companion object {
        /**
         * Values for keys listed here skip URL encoding; their keys are still encoded.
         */
        private val passThroughKeys = arrayOf(
            i_2.a(8294),
        )
    }
}

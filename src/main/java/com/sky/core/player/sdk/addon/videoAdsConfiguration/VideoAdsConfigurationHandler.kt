/*
 * Fetches a video ads configuration for a playback session. fetchParameters builds a VAMParameters
 * object through buildParameters, flattens it into the parameters of a GET request against
 * baseUrl, and decodes the streamed JSON reply into a VideoAdsConfigurationResponse. Dependencies
 * come lazily from the Kodein container held by the addon config. The request's stream and error
 * callbacks record either a response or a StatusException in local variables. Each failure is
 * reported through reportError, passed to the delegate, and then rethrown to the caller.
 */
@file:Suppress("EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package com.sky.core.player.sdk.addon.videoAdsConfiguration

import cl.i_2
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.util.JsonConfig
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.DefaultAdvertisingConfigurationTimeOuts
import com.sky.core.player.sdk.addon.networkLayer.NetworkRequest2
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu.VAMParameters
import app.errors.AddonLoadingError
import app.errors.StatusException
import io.ktor.http.HttpMethod
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.SerializationException
import org.kodein.di.instance
import payload.decodePayload
import app.playback.AdInsertionServer
import app.playback.AdProvider
import app.playback.AnalyticsVendor
import app.errors.PlayerError
import playback.session.PlaybackParams
import ads.tracking.SessionTrackingData
import ads.vam.VamParametersFactory
import java.lang.ref.WeakReference

/**
 * The delegate is held weakly, so each callback to it is skipped once the referenced object is no
 * longer reachable.
 */
class VideoAdsConfigurationHandler(
    private val args: VideoAdsAddonConfig,
    private val baseUrl: String?,
    private val vacTimeout: Long?,
    private val addonManagerDelegate: WeakReference<AddonCallbacks>?,
) : VamParametersSource {
    /**
     * Each delegated property is resolved from the Kodein container on first read, not at
     * construction.
     */
    private val networkClient: RequestSender by args.kodein.instance()
    private val commonAddon: AddonConfig by args.kodein.instance()
    private val errorDispatcher: AddonErrorDispatcher by args.kodein.instance()
    private val appIdentifier by args.kodein.instance<String>(i_2.a(26664))
    /**
     * This and mparticleNetworkCode use the same tag and differ only in the vendor argument given
     * to the binding, so the container needs a String factory that takes an AnalyticsVendor.
     */
    private val freewheelNetworkCode by args.kodein.instance<AnalyticsVendor, String>(i_2.a(26665), AnalyticsVendor.Freewheel)
    private val vacServerUrl by args.kodein.instance<AdProvider, String>(i_2.a(26666), AdProvider.Freewheel)
    private val mparticleNetworkCode by args.kodein.instance<AnalyticsVendor, String>(i_2.a(26665), AnalyticsVendor.MParticle)

    /**
     * Reports a failure in two ways: to the delegate's onPlayoutError if the delegate is still
     * reachable, and as an AddonLoadingError carrying this addon's name to the error dispatcher.
     * It does not throw.
     */
    private fun reportError(errorMessage: String) {
        addonManagerDelegate?.get()?.onPlayoutError(i_2.a(26667), errorMessage)
        errorDispatcher.sendAddonError(
            AddonLoadingError(
                args.addonName,
                PlayerError(i_2.a(26668), errorMessage),
            ),
        )
    }

    override fun buildParameters(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        isPrefetch: Boolean,
        livePrerollEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        assetMetadata: AssetMetadata?,
        vacVariant: AdInsertionServer?,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?,
    ): VAMParameters {
        // A new factory is made on each call. assetMetadata moves from sixth to third position
        // when passed to createParameters.
        return VamParametersFactory(
            deviceContext = commonAddon,
            playerName = appIdentifier,
            obfuscatedFreewheelProfileId = freewheelNetworkCode,
            obfuscatedFreewheelPersonaId = vacServerUrl,
            obfuscatedmParticleProfileId = mparticleNetworkCode,
        ).createParameters(
            userMetadata,
            sessionData,
            assetMetadata,
            isPrefetch,
            livePrerollEnabled,
            isFrameAdsEnabled,
            vacVariant,
            selectedAudio,
            selectedSubtitle,
            territory,
        )
    }

    override suspend fun fetchParameters(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        isPrefetch: Boolean,
        livePrerollEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        assetMetadata: AssetMetadata?,
        vacVariant: AdInsertionServer?,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?,
    ): VideoAdsConfigurationResponse {
        // A missing base URL fails before any parameters are built or any request is sent.
        val finalUrl = baseUrl ?: throw StatusException(i_2.a(26673), null)
        // A null vacTimeout falls back to VAC_DEFAULT_TIMEOUT, while any given value, even zero,
        // is used as is.
        val timeout = vacTimeout ?: DefaultAdvertisingConfigurationTimeOuts.VAC_DEFAULT_TIMEOUT
        // These locals are written only from the callbacks below and read after send returns, so
        // the outcome relies on send having run its callbacks by then.
        var vamResponse: VideoAdsConfigurationResponse? = null
        var exception: StatusException? = null

        val params = buildParameters(
            userMetadata,
            sessionData,
            isPrefetch,
            livePrerollEnabled,
            isFrameAdsEnabled,
            assetMetadata,
            vacVariant,
            selectedAudio,
            selectedSubtitle,
            territory,
        )

        // kotlinx Properties flattens the parameter object into a map of property names to values,
        // which becomes the request's parameters. A fixed path suffix is appended to the base URL.
        val request = NetworkRequest2(
            url = finalUrl + i_2.a(26672),
            httpMethod = HttpMethod.Get,
            parameters = Properties.encodeToMap(VAMParameters.serializer(), params),
            timeout = timeout,
        )
        val serializer = VideoAdsConfigurationResponse.serializer()

        // Network failures go to onError, which keeps the status code of the network error in the
        // recorded exception.
        networkClient.send(
            request,
            RequestSender.StreamTask(
                task = { data ->
                    try {
                        // An empty body is treated like a 204 reply: an error with that status is
                        // recorded and decoding is skipped.
                        if (data.isEmpty()) {
                            exception = StatusException(i_2.a(23721), 204)
                            reportError(i_2.a(23722))
                            return@StreamTask
                        }
                        val response =
                            decodePayload(
                                JsonConfig.json,
                                serializer,
                                data,
                            )
                        // The delegate hears of the decoded response before it is stored for
                        // return.
                        addonManagerDelegate?.get()?.onVideoAdsConfiguration(response)
                        vamResponse = response
                    } catch (ex: SerializationException) {
                        exception =
                            StatusException(
                                message = ex.message ?: ex.toString(),
                                statusCode = null,
                            )
                        reportError(i_2.a(23723))
                    }
                },
            ),
            onError = { networkError ->
                exception =
                    StatusException(
                        message = networkError.message,
                        statusCode = networkError.statusCode,
                    )
                reportError(i_2.a(23740))
            },
        )

        // A recorded error takes precedence over any response. The delegate gets
        // onAdBreakRequestError and the same exception is thrown, so reportError and this callback
        // both fire for a single failure.
        exception?.let {
            addonManagerDelegate?.get()?.onAdBreakRequestError(it)
            throw it
        }

        // This line is reached only when no error was recorded.
        return vamResponse!!
    }

    companion object {
        @JvmField
        val TAG_VAC_SERVER_URL: String? = null

        @JvmField
        val TAG_APP_IDENTIFIER: String? = null

        @JvmField
        val TAG_FREEWHEEL: String? = null

        init {
            i_2.a(VideoAdsConfigurationHandler::class.java, 355)
        }
    }
}

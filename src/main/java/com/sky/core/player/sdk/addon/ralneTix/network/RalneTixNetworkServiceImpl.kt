/*
 * Sends ad tracking events and fetches bootstrap and tracking JSON through a request sender. The
 * five tracking methods hand each ad object, event and timeout straight to the TrackingInteractor.
 * The two fetch methods build a NetworkRequest2 and pass send a success callback and an error
 * callback, which store their result in local variables. Once send returns, a stored error is
 * rethrown; otherwise the decoded response is returned, so these methods rely on send having run
 * one callback by then.
 */
@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package com.sky.core.player.sdk.addon.ralneTix.network

import app.ads.RequestConfig
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.addon.common.util.JsonConfig
import com.sky.core.player.sdk.addon.freewheel.service.TrackingInteractor
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixTrackingResponse
import com.sky.core.player.sdk.addon.ralneTix.bootstrap.RalneTixBootstrapResponse
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import com.sky.core.player.sdk.addon.networkLayer.NetworkRequest2
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData
import io.ktor.http.HttpMethod
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.decodeFromStream
import strings.StringDecoder

class RalneTixNetworkServiceImpl(
    private val networkApi: RequestSender,
    private val freewheelTracking: TrackingInteractor,
) : RalneTixService {
    /**
     * This and the four methods below contain no network code; each forwards to one
     * TrackingInteractor call whose name does not match its own, e.g. companion ad data goes to
     * trackAdBreakEvent.
     */
    override suspend fun sendAdBreakTracking(adBreak: VmapAdBreak, trackingType: TrackingEvent2, timeout: Long) {
        freewheelTracking.trackAdBreak(adBreak, trackingType, timeout)
    }

    override suspend fun sendAdTracking(ad: VmapCompanionAdBreakData, trackingType: TrackingEvent2, timeout: Long) {
        freewheelTracking.trackAdBreakEvent(ad, trackingType, timeout)
    }

    override suspend fun sendAdCreativeTracking(ad: VmapLinearAdData, trackingType: TrackingEvent2, timeout: Long) {
        freewheelTracking.trackAd(ad, trackingType, timeout)
    }

    override suspend fun sendAdPlacementTracking(ad: VastAdData, trackingType: TrackingEvent2, timeout: Long) {
        freewheelTracking.trackAdEvent(ad, trackingType, timeout)
    }

    override suspend fun sendAdSegmentTracking(ad: VmapNonLinearAdData, trackingType: TrackingEvent2, timeout: Long) {
        freewheelTracking.trackAdSlot(ad, trackingType, timeout)
    }

    @OptIn(ExperimentalSerializationApi::class)
    override suspend fun fetchBootstrap(
        bootstrapUrl: String,
        bootstrapParams: RequestConfig,
        disablePreInit: Boolean,
    ): RalneTixBootstrapResponse {
        // Only the callbacks below set these two; both stay null until send invokes one.
        var response: RalneTixBootstrapResponse? = null
        var error: NetworkException? = null

        // Empty unless disablePreInit is true, when it holds one entry; it goes out as the query,
        // while the actual headers come from bootstrapParams.
        val queryHeaders = mutableMapOf<String, Any>().apply {
            if (disablePreInit) {
                put(StringDecoder.a(34006), StringDecoder.a(34007))
            }
        }

        // Method, parameters and headers are taken from the RequestConfig unchanged.
        networkApi.send(
            request = NetworkRequest2(
                url = bootstrapUrl,
                httpMethod = bootstrapParams.requestMethod,
                parameters = bootstrapParams.requestParams,
                headers = bootstrapParams.headers,
                query = queryHeaders,
            ),
            onSuccessFailableCallback = RequestSender.StreamTask { stream ->
                response = JsonConfig.json.decodeFromStream(RalneTixBootstrapResponse.serializer(), stream)
            },
            onError = { error = it },
        )

        // The error is checked first, so a reported failure surfaces as the NetworkException and
        // response is never read.
        error?.let { throw it }
        // If neither callback ran, the !! throws a NullPointerException.
        return response!!
    }

    /**
     * Follows the same capture-then-rethrow pattern as fetchBootstrap, but as a plain GET with no
     * parameters, headers or query.
     */
    override suspend fun fetchTrackingResponse(analyticsUrl: String): RalneTixTrackingResponse {
        var response: RalneTixTrackingResponse? = null
        var error: NetworkException? = null

        networkApi.send(
            request = NetworkRequest2(url = analyticsUrl, httpMethod = HttpMethod.Get),
            onSuccessFailableCallback = RequestSender.StreamTask { stream ->
                response = JsonConfig.json.decodeFromString(RalneTixTrackingResponse.serializer(), stream.readText())
            },
            onError = { error = it },
        )

        error?.let { throw it }
        return response!!
    }
}

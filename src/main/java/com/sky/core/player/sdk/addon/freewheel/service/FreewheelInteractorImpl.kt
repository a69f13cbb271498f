/*
 * Fetches an ad response over HTTP and passes every tracking call on to another tracking
 * implementation. Its network client, config and tracker all come from the container held in
 * InteractorArgs. getAds builds a GET request from the request params with a single user-agent
 * header. It collects the body through a stream callback and records any failure through an error
 * callback. Both callbacks write local variables, which are read only after send returns.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import com.sky.core.player.sdk.addon.networkLayer.NetworkRequest2
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import freewheel.data.FreewheelRequestParams
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData
import io.ktor.http.HttpMethod
import org.kodein.di.instance
import strings.StringDecoder

internal class FreewheelInteractorImpl(args: InteractorArgs) : FreewheelInteractor {
    /**
     * These delegated properties resolve from the container lazily, on first use, so a missing
     * binding fails at that access rather than at construction.
     */
    private val networkClient: RequestSender by args.kodein.instance()
    private val commonService: AddonConfig by args.kodein.instance()
    private val trackingInteractor: TrackingInteractor by args.kodein.instance()

    /**
     * Each tracking method forwards its arguments unchanged to trackingInteractor.
     */
    override suspend fun trackAdBreak(adBreak: VmapAdBreak, trackingType: TrackingEvent2, timeout: Long) {
        trackingInteractor.trackAdBreak(adBreak, trackingType, timeout)
    }

    override suspend fun trackAdBreakEvent(adBreak: VmapCompanionAdBreakData, trackingType: TrackingEvent2, timeout: Long) {
        trackingInteractor.trackAdBreakEvent(adBreak, trackingType, timeout)
    }

    override suspend fun trackAd(ad: VmapLinearAdData, trackingType: TrackingEvent2, timeout: Long) {
        trackingInteractor.trackAd(ad, trackingType, timeout)
    }

    override suspend fun trackAdEvent(ad: VastAdData, trackingType: TrackingEvent2, timeout: Long) {
        trackingInteractor.trackAdEvent(ad, trackingType, timeout)
    }

    override suspend fun trackAdSlot(ad: VmapNonLinearAdData, trackingType: TrackingEvent2, timeout: Long) {
        trackingInteractor.trackAdSlot(ad, trackingType, timeout)
    }

    override suspend fun getAds(freewheelRequestParams: FreewheelRequestParams): String? {
        // Stays at this decoded default if the body callback never runs.
        var payload: String? = StringDecoder.decode(28416)
        var requestException: NetworkException? = null

        val requestUrl = freewheelRequestParams.buildUrl()
        val headers = mapOf(StringDecoder.decode(28417) to commonService.userAgentString)

        val request = NetworkRequest2(requestUrl, HttpMethod.Get, headers = headers)
        val requestProcess = RequestSender.StreamTask {
            payload = it.body
        }

        // The exception check below relies on send having run its callbacks before it returns.
        networkClient.send(request, requestProcess) {
            requestException = it
        }

        // A failed request is rethrown to the caller.
        requestException?.let { throw it }

        return payload
    }
}

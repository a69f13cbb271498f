/*
 * Sends ad tracking beacons for VMAP ad breaks, companion breaks, linear and non-linear ads, and
 * VAST ads. Each public method filters that object's tracking events by the requested type, then
 * hands the result to track. track sends one GET request per event through the RequestSender, with
 * a user agent header and the caller's timeout. Marking an event active is the shared state that
 * stops a later call from sending the same beacon again.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.metadata.TrackingEvent
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.sdk.addon.networkLayer.NetworkRequest2
import com.sky.core.player.sdk.addon.networkLayer.RequestSender

import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData

import io.ktor.http.HttpMethod

import strings.StringDecoder

class FreewheelTrackingInteractorImpl(
    private val networkApi: RequestSender,
    private val deviceContext: AddonConfig
) : TrackingInteractor {

    /**
     * An event qualifies only if its type matches, it is not yet active, and its URL is non-null
     * and non-empty, so the url!! in track holds for lists built here.
     */
    private fun isTrackable(trackingType: TrackingEvent2, tracking: TrackingEvent): Boolean {
        return tracking.eventType == trackingType && !tracking.isActive && tracking.url?.isNotEmpty() == true
    }

    private suspend fun track(trackingList: List<TrackingEvent>, timeout: Long) {
        trackingList.forEach { trackingItem ->
            trackingItem.isActive = true
            val request = NetworkRequest2(
                url = trackingItem.url!!,
                httpMethod = HttpMethod.Get,
                headers = mapOf(StringDecoder.decode(28464) to deviceContext.userAgentString),
                timeout = timeout
            )
            // Requests go one after another; if send throws, the loop stops and later events stay
            // inactive, so a later call can still pick them.
            networkApi.send(request)
        }
    }

    /**
     * This method and the four below differ only in the type whose trackingEvents they read.
     */
    override suspend fun trackAdBreak(adBreak: VmapAdBreak, trackingType: TrackingEvent2, timeout: Long) {
        val trackingList = adBreak.trackingEvents.filter { tracking ->
            isTrackable(trackingType, tracking)
        }
        track(trackingList, timeout)
    }

    override suspend fun trackAdBreakEvent(adBreak: VmapCompanionAdBreakData, trackingType: TrackingEvent2, timeout: Long) {
        val trackingList = adBreak.trackingEvents.filter { tracking ->
            isTrackable(trackingType, tracking)
        }
        track(trackingList, timeout)
    }

    override suspend fun trackAd(ad: VmapLinearAdData, trackingType: TrackingEvent2, timeout: Long) {
        val trackingList = ad.trackingEvents.filter { tracking ->
            isTrackable(trackingType, tracking)
        }
        track(trackingList, timeout)
    }

    override suspend fun trackAdEvent(ad: VastAdData, trackingType: TrackingEvent2, timeout: Long) {
        val trackingList = ad.trackingEvents.filter { tracking ->
            isTrackable(trackingType, tracking)
        }
        track(trackingList, timeout)
    }

    override suspend fun trackAdSlot(ad: VmapNonLinearAdData, trackingType: TrackingEvent2, timeout: Long) {
        val trackingList = ad.trackingEvents.filter { tracking ->
            isTrackable(trackingType, tracking)
        }
        track(trackingList, timeout)
    }
}

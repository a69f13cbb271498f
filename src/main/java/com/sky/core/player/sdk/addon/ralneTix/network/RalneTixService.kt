/*
 * Declares the suspending network calls for this add-on: fetching a bootstrap and a tracking
 * response by URL, and sending tracking events for ad breaks and single ad items. Each send call
 * pairs one ad model with a TrackingEvent2 and a Long timeout, and returns nothing. The Suppress
 * annotation silences the exposed-return-type warning for these signatures.
 */
@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package com.sky.core.player.sdk.addon.ralneTix.network

import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixTrackingResponse
import com.sky.core.player.sdk.addon.ralneTix.bootstrap.RalneTixBootstrapResponse
import app.ads.RequestConfig
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData

interface RalneTixService {

    /**
     * Besides the URL, the call takes request settings and a disablePreInit flag, and returns the
     * decoded bootstrap response.
     */
    suspend fun fetchBootstrap(
        bootstrapUrl: String,
        bootstrapParams: RequestConfig,
        disablePreInit: Boolean,
    ): RalneTixBootstrapResponse

    suspend fun fetchTrackingResponse(
        analyticsUrl: String,
    ): RalneTixTrackingResponse

    /**
     * The remaining send calls share this shape and differ only in the ad model type.
     */
    suspend fun sendAdBreakTracking(
        adBreak: VmapAdBreak,
        trackingType: TrackingEvent2,
        timeout: Long,
    )

    suspend fun sendAdSegmentTracking(
        ad: VmapNonLinearAdData,
        trackingType: TrackingEvent2,
        timeout: Long,
    )

    suspend fun sendAdTracking(
        ad: VmapCompanionAdBreakData,
        trackingType: TrackingEvent2,
        timeout: Long,
    )

    suspend fun sendAdPlacementTracking(
        ad: VastAdData,
        trackingType: TrackingEvent2,
        timeout: Long,
    )

    suspend fun sendAdCreativeTracking(
        ad: VmapLinearAdData,
        trackingType: TrackingEvent2,
        timeout: Long,
    )
}

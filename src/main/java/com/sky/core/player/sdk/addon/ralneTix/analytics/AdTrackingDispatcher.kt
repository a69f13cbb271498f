package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.QuartileEvent
import com.sky.core.player.addon.common.metadata.TrackingType
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData

/**
 * Sends tracking events for linear, non-linear and companion ads. Each method takes the data type
 * for its kind of ad. Observers are added through addObserver.
 */
interface AdTrackingDispatcher {
    /**
     * Report a tracking event for the provided ad
     *
     * @param companionAdData The ad to track
     * @param trackingType The tracking event to report
     */
    fun trackCompanionAd(
        companionAdData: VmapCompanionAdBreakData,
        trackingType: TrackingType
    )

    /**
     * Report a tracking event for the provided ad
     *
     * @param nonLinearAdData The ad to track
     * @param trackingType The tracking event to report
     */
    fun trackNonLinearAd(
        nonLinearAdData: VmapNonLinearAdData,
        trackingType: TrackingType
    )

    /**
     * Report an ad break event for the provided ad break
     *
     * @param adBreak The ad break to track
     * @param trackingType The tracking event to fire
     * @param onReportAdBreakEvent The Optional callback to be sent with event
     */
    fun trackAdBreak(adBreak: VmapAdBreak, trackingType: TrackingType, onReportAdBreakEvent: (() -> Unit)? = null)

    /**
     * Report an ad event for the provided advert
     *
     * @param ad The advert to report the event for
     * @param trackingType The event to fire
     * @param onReportAdEvent The Optional callback to be sent with event
     */
    fun trackAd(
        ad: VastAdData,
        trackingType: TrackingType,
        onReportAdEvent: (() -> Unit)? = null
    )

    /**
     * Takes the VAST advert. trackQuartileForAd below takes the VMAP linear ad, so pick the method
     * by the type you hold.
     */
    fun trackQuartileForAdvert(
        quartile: QuartileEvent,
        ad: VastAdData,
        onReportQuartileEvent: (() -> Unit)? = null
    )

    /**
     * Same quartile report as trackQuartileForAdvert, for the VMAP linear ad type. The callback is
     * optional and defaults to null.
     */
    fun trackQuartileForAd(
        quartile: QuartileEvent,
        ad: VmapLinearAdData,
        onReportQuartileEvent: (() -> Unit)? = null
    )

    /**
     * Supplies the parsed VMAP breaks to the dispatcher as a whole collection.
     */
    fun onVmapAdBreaks(vmapAdBreaks: Collection<VmapAdBreak>)

    /**
     * This interface offers no matching call to remove an observer.
     */
    fun addObserver(observer: RalneTixTrackingListener)
}

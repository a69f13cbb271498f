/*
 * Models one serializable non-linear avail and turns it into player ad data in two ways: toAvail
 * builds a single companion ad break, and getAdBreaks builds one non-linear ad per entry. Both
 * paths pass the avail's id and its break-level tracking events into the output.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import kotlinx.serialization.Serializable
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapNonLinearAdData

@Serializable
internal data class RalneTixNonLinearAvail(
    val nonLinearAdsList: List<RalneTixNonLinearAds>,
    val adBreakTrackingEvents: List<RalneTixAdBreakTrackingEvent>,
    val availId: String,
    val startTime: String?,
    val startTimeInSeconds: Double,
    val availProgramDateTime: String? = null,
) {
    /**
     * An empty list returns false, so an avail with no ads never counts as valid.
     */
    fun areAllAdsValid(): Boolean {
        return nonLinearAdsList.isNotEmpty() && nonLinearAdsList.all { it.hasRenderableAd() }
    }

    fun toAvail(): VmapCompanionAdBreakData {
        val ads = nonLinearAdsList.map { it.findLinearAd() }
        // Every ad's tracking events are flattened into one list, kept in ad order.
        val mergedAdTrackingEvents = ads
            .flatMap { it.trackingEvents }
        val adBreakTrackingEvents = adBreakTrackingEvents.flatMap { it.trackingBeacons }
        // Ad-level events and break-level beacons are combined into the break's single tracking
        // list.
        val mergedTrackingEvents = RalneTixAvail.mergeTrackingEvents(
            mergedAdTrackingEvents,
            adBreakTrackingEvents
        )

        return VmapCompanionAdBreakData(
            availId = availId,
            availProgramDateTime = availProgramDateTime,
            startTime = startTime,
            startTimeInSeconds = startTimeInSeconds,
            trackingEvents = mergedTrackingEvents.toMutableList(),
            ads = ads.toList()
        )
    }

    fun getAdBreaks(): List<VmapNonLinearAdData> {
        val ads = if (nonLinearAdsList.isEmpty()) {
            // Report empty ad breaks as well so can process tracking events
            listOf(RalneTixNonLinearAds(listOf(), listOf()))
        } else {
            nonLinearAdsList
        }
        // Any null from buildVmapAd is dropped, so the result may hold fewer entries than the list
        // it maps.
        return ads.mapNotNull {
            it.buildVmapAd(availId, adBreakTrackingEvents)
        }
    }
}

/*
 * Wraps a serializable list of non-linear ads and their shared tracking events, and turns them
 * into VMAP ad data. hasRenderableAd and findLinearAd use the same test, a non-companion ad with
 * an image URL, so findLinearAd throws unless hasRenderableAd returns true. buildVmapAd picks a
 * base ad, then adds companion creatives and ad-break beacons.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import kotlinx.serialization.Serializable
import strings.StringDecoder
import freewheel.data.VmapCompanionCreative
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData

@Serializable
internal data class RalneTixNonLinearAds(
    val nonLinearAdList: List<RalneTixNonLinearAd>,
    val trackingEvents: List<TrackingEvent>,
) {
    fun hasRenderableAd(): Boolean =
        nonLinearAdList.isNotEmpty() && nonLinearAdList.any { !it.isCompanion() && it.imageUrl() != null }

    fun findLinearAd(): VmapLinearAdData {
        val ad = nonLinearAdList.firstOrNull { !it.isCompanion() && it.imageUrl() != null }
            ?: error(StringDecoder.decode(38567))
        return ad.toTrackedAd(trackingEvents = trackingEvents)
    }

    fun buildVmapAd(
        availId: String,
        adBreakTrackingEvents: List<RalneTixAdBreakTrackingEvent>,
    ): VmapNonLinearAdData? {
        // The first ad in list order is used even when it is a companion; with no ads and no break
        // events the result is null.
        val vmapNonLinearAd = when {
            // An ad break without non-linear ads is identified by its avail id only
            nonLinearAdList.isEmpty() && adBreakTrackingEvents.isNotEmpty() ->
                VmapNonLinearAdData(adId = availId, system = availId)
            else -> nonLinearAdList.firstOrNull()?.let { ad ->
                VmapNonLinearAdData(
                    adId = ad.adId,
                    system = ad.adSystem,
                    creativeId = ad.creativeId,
                    trackingEvents = trackingEvents.flatMap { it.events }.toMutableList(),
                    creatives = mutableListOf(),
                )
            }
        } ?: return null

        // A companion without an image URL is dropped because toCompanionCreative returns null for
        // it.
        nonLinearAdList
            .filter { it.isCompanion() }
            .mapNotNull { toCompanionCreative(it) }
            .forEach(vmapNonLinearAd.creatives::add)
        vmapNonLinearAd.trackingEvents.addAll(flattenTrackingEvents(adBreakTrackingEvents))

        return vmapNonLinearAd
    }

    companion object {
        fun toCompanionCreative(nonLinearAd: RalneTixNonLinearAd): VmapCompanionCreative? {
            val creativeImageUrl = nonLinearAd.imageUrl() ?: return null

            return VmapCompanionCreative(
                url = creativeImageUrl,
                altText = nonLinearAd.altText(),
                width = nonLinearAd.width,
                height = nonLinearAd.height,
                clickUrl = nonLinearAd.clickUrl(),
            )
        }

        /**
         * Concatenates the beacons of each break event in order; empty input gives an empty list.
         */
        fun flattenTrackingEvents(
            adBreakTrackingEvents: List<RalneTixAdBreakTrackingEvent>,
        ) = adBreakTrackingEvents.flatMap { it.trackingBeacons }
    }
}

/*
 * Turns one serializable ad break into a VmapAdBreak for the player. toAdBreak maps each ad to
 * VAST metadata with its pod position, then merges the ads' tracking events with the break-level
 * beacons through mergeTrackingEvents, which drops repeats of a url and event type pair. Times in
 * seconds become whole milliseconds.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import ads3.AdBreakType
import ads3.AdPodPosition
import com.sky.core.player.addon.common.metadata.TrackingEvent
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import kotlinx.serialization.Serializable
import kotlin.time.Duration.Companion.seconds

@Serializable
internal data class RalneTixAvail(
    val ads: List<RalneTixAd>,
    val adBreakTrackingEvents: List<RalneTixAdBreakTrackingEvent>,
    val nonLinearAdsList: List<RalneTixNonLinearAds>,
    val availId: String,
    val duration: String? = null,
    val durationInSeconds: Double,
    val startTime: String,
    val startTimeInSeconds: Double
) {
    fun toAdBreak(
        platformName: String,
        vastIdOverride: Boolean = false
    ): VmapAdBreak {
        // Any start after zero is a mid-roll; a start of exactly 0 or below gives a pre-roll.
        val adBreakType: AdBreakType =
            if (startTimeInSeconds > 0) AdBreakType.MidRoll else AdBreakType.PreRoll
        val vastAds: List<VastAdData> = ads.mapIndexed { index, ad ->
            val adPodPosition = AdPodPosition(index, ads.count(), adBreakType)
            ad.toMetadata(adPodPosition, platformName, vastIdOverride)
        }
        return VmapAdBreak(
            identifier = availId,
            trackingEvents = mergeTrackingEvents(
                vastAds.flatMap { it.trackingEvents },
                adBreakTrackingEvents.flatMap { it.trackingBeacons }).toMutableList(),
            ads = vastAds,
            totalDuration = durationInSeconds.seconds.inWholeMilliseconds,
            positionWithinStream = AdPodPosition(0, 1, adBreakType),
            startTime = startTimeInSeconds.seconds.inWholeMilliseconds
        )
    }

    companion object {
        // Walks the combined events from the end and keeps only the first seen of each url/event type pair.
        fun mergeTrackingEvents(
            vararg trackingEvents: List<TrackingEvent>
        ): List<TrackingEvent> {
            val eventList: MutableList<TrackingEvent> = mutableListOf()
            for (i in trackingEvents.indices) {
                eventList.addAll(trackingEvents[i])
            }
            val newList: MutableList<TrackingEvent> = mutableListOf()
            if (eventList.isNotEmpty()) {
                // Starting at size makes previous() yield the last event first, so output comes in
                // reverse input order, with break beacons ahead of ad events.
                val iterator = eventList.listIterator(eventList.size)
                outer@ while (iterator.hasPrevious()) {
                    val current = iterator.previous()
                    if (newList.isNotEmpty()) {
                        for (j in 0 until newList.count()) {
                            if (newList[j].url == current.url && newList[j].eventType == current.eventType) {
                                continue@outer
                            }
                        }
                    }
                    newList.add(current)
                }
            }
            return newList
        }
    }
}

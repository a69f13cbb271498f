/*
 * Maps an ad-break tracking event onto one TrackingEvent per beacon URL, all sharing the event's
 * single type.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import com.sky.core.player.addon.common.metadata.TrackingEvent
import com.sky.core.player.addon.common.metadata.TrackingEventType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RalneTixAdBreakTrackingEvent(
    val eventType: String,
    val beaconUrls: List<String>
) {
    /**
     * This is transient, so it is rebuilt from eventType and beaconUrls on deserialization, and an
     * empty URL list yields no beacons.
     */
    @Transient
    val trackingBeacons: List<TrackingEvent> = beaconUrls.map { url ->
        TrackingEvent(url = url, TrackingEventType.fromValue(eventType))
    }
}

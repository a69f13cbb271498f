package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import com.sky.core.player.addon.common.metadata.TrackingEvent2
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Model represents a tracking event with associated details such as event type,
 * beacon URLs, duration, and start time.
 *
 */
@Serializable
internal data class TrackingEvent(
    val beaconUrls: List<String> = emptyList(),
    val duration: String? = null,
    val durationInSeconds: Double? = null,
    val eventId: String? = null,
    val eventType: String,
    val startTime: String? = null,
    val startTimeInSeconds: Double? = null
) {

    // Resolved from eventType; not part of the serialized form
    @Transient
    val trackingType = TrackingEvent2.fromValue(eventType)

    // One entry per beacon URL, each tagged with the resolved tracking type
    @Transient
    val events = beaconUrls.map { com.sky.core.player.addon.common.metadata.TrackingEvent(it, trackingType) }

    /**
     * Empty companion lets extension functions be declared on TrackingEvent.Companion and called
     * as TrackingEvent.name(); the serialization plugin also places the generated serializer()
     * here.
     */
    companion object
}

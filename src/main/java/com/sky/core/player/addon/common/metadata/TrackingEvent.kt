package com.sky.core.player.addon.common.metadata

/**
 * Represents a tracking event.
 *
 * @property url The url to send the tracking call to.
 * @property eventType The type of tracking event. @see [TrackingEvent2]
 */
data class TrackingEvent(
    var url: String? = null, var eventType: TrackingEvent2? = null
) {
    /**
     * State flag of this event; not part of equality.
     */
    var isActive: Boolean = false
}

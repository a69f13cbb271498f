package com.comcast.helio.subscription

/**
 * Contextual time of the moment an event was initiated.
 */
data class EventTimeEvent(val eventTime: EventTime?) : Event()

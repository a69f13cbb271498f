/*
 * Event reporting whether loading is on, with an EventTime that may be null.
 */
package com.comcast.helio.subscription

data class LoadingEvent(val helioEventTime: EventTime?, val isLoading: Boolean) : Event()

/*
 * Event pairing an optional EventTime with an integer reason code.
 */
package com.comcast.helio.subscription

data class ReasonedEventTime(val eventTime: EventTime?, val reason: Int) : Event()

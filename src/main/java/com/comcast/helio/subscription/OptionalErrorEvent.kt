/*
 * An Event where both eventTime and error may be null, unlike ErrorEvent, whose cause is required.
 */
package com.comcast.helio.subscription

data class OptionalErrorEvent(val eventTime: EventTime?, val error: Exception?) : Event()

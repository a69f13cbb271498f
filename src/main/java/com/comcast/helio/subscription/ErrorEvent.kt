/*
 * Wraps a required Exception and an optional EventTime as an Event.
 */
package com.comcast.helio.subscription

data class ErrorEvent(val eventTime: EventTime?, val cause: Exception) : Event() {
    /**
     * Returns cause itself.
     */
    val exception: Exception get() = cause
}

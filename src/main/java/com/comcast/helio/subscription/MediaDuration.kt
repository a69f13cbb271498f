/*
 * Reports a single duration value in milliseconds as an Event.
 */
package com.comcast.helio.subscription

data class MediaDuration(
    val durationMs: Long
) : Event() {
    /**
     * Returns durationMs unchanged.
     */
    val durationMsValue: Long get() = durationMs
}

/*
 * Carries a single estimatedTtfbUs value as an Event.
 */
package com.comcast.helio.subscription

data class TimeToFirstByte(
    val estimatedTtfbUs: Long
) : Event() {
    /**
     * Returns estimatedTtfbUs unchanged.
     */
    val estimatedTtfbUsValue: Long get() = estimatedTtfbUs
}

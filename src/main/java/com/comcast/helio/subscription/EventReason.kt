/*
 * Event pairing an optional event time with an integer reason code.
 */
package com.comcast.helio.subscription

data class EventReason internal constructor(
    val eventTime: EventTime?,
    val reason: Int
) : Event() {
    val reasonAlias: Int get() = reason
}

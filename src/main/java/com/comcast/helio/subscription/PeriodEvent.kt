/*
 * Plain data holder for one period's id, start, duration and data; it does not extend Event.
 */
package com.comcast.helio.subscription

data class PeriodEvent(val periodId: String, val periodStartTimeMs: Long, val eventDurationMs: Long, val eventData: String)

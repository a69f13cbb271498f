/*
 * Event carrying one parse duration, in milliseconds, as a Long.
 */
package com.comcast.helio.subscription

data class ParseDurationEvent(val parseDurationMs: Long) : Event()

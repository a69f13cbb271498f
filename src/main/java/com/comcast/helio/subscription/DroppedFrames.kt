/*
 * Reports a dropped frame count and elapsedMs as an Event, where eventTime defaults to null.
 */
package com.comcast.helio.subscription

data class DroppedFrames(
    val droppedFrames: Int,
    val elapsedMs: Long,
    val eventTime: EventTime? = null
) : Event()

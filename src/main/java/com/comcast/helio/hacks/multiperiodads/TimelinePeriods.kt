/*
 * Works out each timeline period's span in microseconds as an inclusive range, from its position
 * in the window to that position plus its duration. All periods are read through one reused Period
 * object.
 */
package com.comcast.helio.hacks.multiperiodads

import androidx.media3.common.Timeline

data class TimelinePeriods(private val timeline: Timeline) {
    private val reusedPeriod: Timeline.Period
    val periodBounds: List<LongRange>

    init {
        reusedPeriod = Timeline.Period()
        val bounds = mutableListOf<LongRange>()
        val periodCount: Int = timeline.periodCount
        for (i in 0 until periodCount) {
            timeline.getPeriod(i, reusedPeriod, false)
            val start = reusedPeriod.positionInWindowUs
            val end = reusedPeriod.durationUs + start
            bounds.add(LongRange(start, end))
        }
        periodBounds = bounds
    }
}

package com.sky.core.player.sdk.trigger

import strings.StringDecoder

/**
 * A playhead trigger bounded by an end time.
 *
 * It is considered *in range* only if its start time is in range and the current
 * playhead range ends no later than `endTime`.
 */
class TimeWindowTrigger(
    startTime: Long,
    private val endTime: Long,
    action: () -> Unit
) : PlayheadTrigger(startTime, action) {

    companion object {
        const val ZERO_TIME = 0L

        init {
            StringDecoder.register(TimeWindowTrigger::class.java, 677)
        }
    }

    /**
     * Returns true if the start time is in range AND the current playhead's range
     * ends at or before the trigger's end time.
     */
    override fun isStartTimeInRange(range: LongRange): Boolean {
        // Also requires the range to end by endTime: with endTime 5000, range 1000..6000 is out
        // even if the start is in range.
        return super.isStartTimeInRange(range) && range.last <= endTime
    }
}

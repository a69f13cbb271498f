/*
 * Holds a start-to-end span with an optional stream start time. An end before start fails check at
 * construction and throws IllegalStateException.
 */
package timing

import strings.StringDecoder
import java.util.Date

data class TimeWindow(val start: Long, val end: Long, val streamStartTimeMs: Long? = null) {
    constructor(end: Long): this(0, end, null)
    
    init {
        check(end >= start) { "${StringDecoder.decode(3027)}$start${StringDecoder.decode(3028)}$end)" }
    }

    /**
     * Clamps into [start, end]; for 0..100, 150 gives 100 and -5 gives 0.
     */
    fun clampPosition(position: Long): Long = position.coerceAtMost(end).coerceAtLeast(start)

    fun getDurationMs(): Long = end - start

    fun containsDate(date: Date): Boolean {
        if (streamStartTimeMs == null)
            return false

        // Shifts the date by streamStartTimeMs onto the same scale as start and end; with no
        // stream start, no date matches.
        val time: Long = date.time - streamStartTimeMs
        val startMs: Long = start
        return time in startMs..end
    }

    override fun toString(): String =
        "${StringDecoder.decode(3030)}$start${StringDecoder.decode(3031)}$end${StringDecoder.decode(3032)}$streamStartTimeMs)"
}

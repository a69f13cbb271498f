/*
 * Holds a seekable window as start and end positions plus an optional stream start time, and
 * clamps positions into it. Inverted bounds collapse both ends to zero. A window whose end does
 * not exceed its start logs a warning instead of throwing. Equality, hashing and the text form all
 * use the same three fields.
 */
package com.comcast.helio.player.model

import android.util.Log
import strings.StringDecoder

class SeekableTimeRange internal constructor(
    provisionalStart: Long,
    provisionalEnd: Long,
    val streamStartTimeMs: Long? = null
) {

    /** The start of the seekable time window */
    val start: Long =
        if (provisionalStart > provisionalEnd) {
            // For example, start 50 and end 20 give start 0 and end 0, a zero-length window.
            0
        } else {
            provisionalStart
        }

    /** The end of the seekable time window */
    val end: Long =
        if (provisionalEnd < provisionalStart) {
            0
        } else {
            provisionalEnd
        }

    constructor(provisionalEnd: Long) : this(0, provisionalEnd)

    init {
        // Equal bounds pass through unchanged but still warn. The exception is handed to Log.w and
        // never thrown.
        if (provisionalEnd <= provisionalStart) {
            val errMsg = String.format(StringDecoder.decode(2108), provisionalStart, provisionalEnd)
            val stateException = IllegalStateException(errMsg)
            Log.w(
                StringDecoder.decode(2110),
                StringDecoder.decode(2111),
                stateException
            )
        }
    }

    val length: Long
        get() = end - start

    fun clampToRange(position: Long): Long {
        return when {
            // End is checked first, so positions above map to end and positions below map to
            // start. For example, window 10..100 maps 150 to 100 and 5 to 10.
            position > end -> end
            position < start -> start
            else -> position
        }
    }

    override fun equals(other: Any?): Boolean {
        var result = false
        if (other is SeekableTimeRange) {
            result = other.end == end &&
                other.start == start &&
                other.streamStartTimeMs == streamStartTimeMs
        }
        return result
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + end.hashCode()
        // A null stream start contributes 0 here.
        result = 31 * result + streamStartTimeMs.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder(StringDecoder.decode(2112))
        sb.append(streamStartTimeMs).append(StringDecoder.decode(2113))
        sb.append(start).append(StringDecoder.decode(2114))
        sb.append(end)
        sb.append(")")
        return sb.toString()
    }

    companion object
}

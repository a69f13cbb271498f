package com.sky.core.player.sdk.trigger

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueHandler
import com.sky.core.player.sdk.util.secondsToMillis

/**
 * Calls entryHandler through fire() once the cue start, converted from seconds, falls inside a
 * checked range.
 */
internal class RangeTrigger(
    val cvCueWrapper: CvCueHandler,
    val entryHandler: () -> Unit,
    val exitHandler: () -> Unit,
) : PlayheadTrigger(
    startTime = cvCueWrapper.start.secondsToMillis(),
    entryHandler,
) {

    /**
     * Evaluate if currentRange meets criteria for caption:
     * - Passes first layer of filtering through isActive value from CvCue.
     * And one of the followings:
     * - Caption end is within the playhead range.
     * - Under/over shoot of caption range vs current playhead position.
     */
    fun shouldTriggerEntry(range: LongRange): Boolean {

        // Needs isActive true and isInactive false. Then either the cue end lies in the range or
        // the range sits wholly before or after the cue.
        return cvCueWrapper.isActive && !cvCueWrapper.isInactive && (
            containsPlayhead(range) || isNotOverlapping(range)
            )
    }

    /**
     * Evaluate if currentRange meets criteria for caption exit, one of the followings:
     * - Cue is not active and either end of currentRange lies within the timeRange of the cue.
     * - Trigger start time is within currentRange.
     */
    fun shouldTriggerExit(range: LongRange): Boolean {
        // isStartTimeInRange is inherited, so a single-point range never counts here.
        return (!cvCueWrapper.isActive && isRangeWithin(range)) || isStartTimeInRange(range)
    }

    private fun containsPlayhead(range: LongRange): Boolean {
        // The cue end is converted from seconds before it is compared with the millisecond range.
        return cvCueWrapper.end.secondsToMillis() in range
    }

    /**
     * @return true if either end of the provided range lies within the caption range.
     */
    private fun isRangeWithin(playheadRange: LongRange): Boolean {

        CvLogger.verbose(TAG) { cl.i_2.a(79) + playheadRange }

        // timeRange is used as given, with no seconds conversion, unlike start and end.
        val captionRange = cvCueWrapper.timeRange

        // Bounds are inclusive. For a caption of 1000..2000, 1500..2500 is true, but 500..2500 is
        // false even though it covers the whole caption.
        val isWithin = captionRange.run {
            (first <= playheadRange.first && playheadRange.first <= last) || (
                first <= playheadRange.last && playheadRange.last <= last
                )
        }

        CvLogger.verbose(TAG) { cl.i_2.a(67) + isWithin }

        return isWithin
    }

    /**
     * @return true if the playhead range is completely behind or completely in front of the caption range.
     */
    private fun isNotOverlapping(playheadRange: LongRange): Boolean {

        CvLogger.verbose(TAG) { cl.i_2.a(61) + playheadRange }

        // For a cue starting at 10000 ms, range 0..5000 gives true because the start lies beyond
        // the range end.
        val isNotOverlapping = (cvCueWrapper.start.secondsToMillis() > playheadRange.last) ||
            (cvCueWrapper.end.secondsToMillis() < playheadRange.first)

        CvLogger.verbose(TAG) { cl.i_2.a(216) + isNotOverlapping }

        return isNotOverlapping
    }

    companion object {
        private val TAG = RangeTrigger::class.java.simpleName
    }
}

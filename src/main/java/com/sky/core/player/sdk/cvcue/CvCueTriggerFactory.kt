/*
 * Builds a RangeTrigger for one cue, optionally moved to a new start time with its length kept.
 * The listener's onCueAdded and onCueRemoved calls become the trigger's two callbacks, in that
 * order. A null listener makes both callbacks no-ops.
 */
package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.trigger.RangeTrigger

internal class CvCueTriggerFactory(
    private val cvCue: CvCue,
    private val listener: CvCueListener?
) {

    private fun shiftCue(cvCue: CvCue, shiftedStartTime: Long): CvCue {
        // Example: start 10 and end 25 shifted to 40 gives end 55.
        val duration = cvCue.endTime - cvCue.startTime
        return CvCue(
            id = cvCue.id,
            type = cvCue.type,
            startTime = shiftedStartTime,
            endTime = shiftedStartTime + duration,
            data = cvCue.data,
            persistent = cvCue.persistent,
            timeTolerance = cvCue.timeTolerance
        )
    }

    fun createTrigger(shiftedStartTime: Long? = null): RangeTrigger {
        val cue: CvCue = if (shiftedStartTime != null) {
            shiftCue(cvCue = cvCue, shiftedStartTime = shiftedStartTime)
        } else {
            cvCue
        }
        val handler = CvCueHandler(cue)

        return RangeTrigger(
            handler,
            { listener?.onCueAdded(cue) },
            { listener?.onCueRemoved(cue) }
        )
    }
}

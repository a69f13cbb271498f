package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trigger.RangeTrigger

internal interface CvCueTriggerController : PlayheadTriggerController<RangeTrigger> {

    /**
     * A false result makes addCue reject the cue without scheduling it.
     */
    fun validateCue(cvCue: CvCue): Boolean

    fun computeTriggerTime(clientCue: CvCue): Long?

    fun scheduleTrigger(cvCueTrigger: RangeTrigger): Boolean

    /**
     * The result becomes removeCue's return value and picks its log level.
     */
    fun remove(cvCueId: String): Boolean

    /** Runs the cue triggers for the playhead range [range] (in milliseconds). */
    fun notifyTriggersInRange(range: LongRange): Boolean
}

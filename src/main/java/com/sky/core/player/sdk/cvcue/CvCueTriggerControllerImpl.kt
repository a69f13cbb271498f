/*
 * Keeps cue triggers in a queue and fires their handlers against the latest reported playhead
 * range. validateCue screens a cue before its trigger is added with addTrigger or scheduleTrigger.
 * Each notifyTriggersInRange call flips cue active flags, launches handlers on the injected
 * coroutine scope and stores the range. computeTriggerTime and scheduleTrigger then read that
 * stored range.
 */
package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.trigger.RangeTrigger
import com.sky.core.player.sdk.util.secondsToMillis
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CvCueTriggerControllerImpl(private val scope: CoroutineScope) : CvCueTriggerController {

    companion object {
        val TAG: String = CvCueTriggerControllerImpl::class.java.simpleName
    }

    /**
     * A concurrent queue lets launched handler coroutines remove triggers while other calls
     * iterate it.
     */
    override var triggers: ConcurrentLinkedQueue<RangeTrigger> = ConcurrentLinkedQueue()
    /**
     * Stays null until the first range report, and is set only after that report's handlers have
     * been launched.
     */
    private var currentRange: LongRange? = null

    // region CvCueTriggerController implementation

    override fun computeTriggerTime(clientCue: CvCue): Long? {
        val range = this.currentRange ?: return null

        val cueStartInMillis = clientCue.startTime.secondsToMillis()
        val cueTolerance = (clientCue.startTime + clientCue.timeTolerance).secondsToMillis()

        // Example: a cue start mapping to 10000 with start plus tolerance at 15000, against a
        // range starting at 12500, passes both checks and returns 12, since inWholeSeconds
        // truncates. A cue at or after the range start returns null.
        return if (
            cueStartInMillis < range.start
            && cueTolerance >= range.start
        ) {
            range.start.milliseconds.inWholeSeconds
        } else {
            null
        }
    }

    /**
     * Rejects a blank id, an end that is not after the start, and an id already used as a trigger
     * label.
     */
    override fun validateCue(cvCue: CvCue) = when {
        cvCue.id.isBlank() -> false
        cvCue.startTime == cvCue.endTime ||
            cvCue.endTime < cvCue.startTime -> false
        triggers.any { it.cueWrapper.label == cvCue.id } -> false

        else -> true
    }

    override fun notifyTriggersInRange(range: LongRange): Boolean {
        CvLogger.verbose(TAG) { "${cl.i_2.a(20329)}$range" }

        triggers
            .filter { it.shouldTriggerExit(range) }
            .forEach { trigger ->
                trigger.cueWrapper.setActive(true)
                // The active flag is set synchronously, but the handler runs later on the scope,
                // so this method can return before the handlers finish.
                scope.launch {
                    trigger.entryHandler()
                    CvLogger.debug(TAG) {
                        "${cl.i_2.a(1747)}${trigger.cueWrapper.cvCue}${cl.i_2.a(1748)}$range"
                    }
                }
            }

        triggers
            .filter { it.shouldTriggerEntry(range) }
            .forEach { trigger ->
                trigger.cueWrapper.setActive(false)

                scope.launch {
                    trigger.exitHandler()
                    CvLogger.debug(TAG) { "${cl.i_2.a(22053)}${trigger.cueWrapper.cvCue}${cl.i_2.a(22054)}$range" }
                    // After its exit handler runs, a cue that is not live is dropped from the
                    // queue by its label.
                    if (!trigger.cueWrapper.isLive) {
                        val removed = remove(trigger.cueWrapper.label)
                        if (removed)
                            CvLogger.debug(TAG) { "${cl.i_2.a(22055)}${trigger.cueWrapper.cvCue}" }
                        else
                            CvLogger.error(TAG) { "${cl.i_2.a(22799)}${trigger.cueWrapper.cvCue}" }
                    }
                }
            }

        // The range is stored after dispatch so that scheduleTrigger and computeTriggerTime see
        // it. The method always returns true.
        this.currentRange = range
        return true
    }

    override fun notifyTriggersInPlayheadRange(range: LongRange): Boolean = notifyTriggersInRange(range)

    override fun addTriggers(playheadTriggers: List<RangeTrigger>) {
        // Does nothing.
    }

    override fun addTrigger(playheadTrigger: RangeTrigger): Boolean {
        triggers.add(playheadTrigger)
        return true
    }

    /**
     * Removes only the first trigger whose label matches, and returns false when none matches.
     */
    override fun remove(cvCueId: String): Boolean =
        triggers.firstOrNull { it.cueWrapper.label == cvCueId }?.let {
            triggers.remove(it)
        } ?: false

    override fun clear() {
        triggers.clear()
    }

    override fun scheduleTrigger(cvCueTrigger: RangeTrigger): Boolean {
        addTrigger(cvCueTrigger)
        // This will trigger immediately if the player progress is inside the cue
        currentRange?.let { range ->
            val cueTarget = cvCueTrigger.cueWrapper.timeRange
            // The check is inclusive, so a range starting at 5000 fires a cue spanning 4000..6000.
            // With no range reported yet, the trigger is only queued.
            if (range.start in cueTarget.start..cueTarget.endInclusive) {

                cvCueTrigger.cueWrapper.setActive(true)
                scope.launch {
                    cvCueTrigger.entryHandler()
                    CvLogger.debug(TAG) {
                        buildString {
                            appendLine("${cl.i_2.a(4154)}${cvCueTrigger.cueWrapper.cvCue}")
                            appendLine("${cl.i_2.a(4157)}${range.start}${cl.i_2.a(4158)}$cueTarget")
                        }
                    }
                }
            }
        }
        return true
    }

    // endregion
}

package com.sky.core.player.sdk.trigger

import com.sky.core.player.sdk.cvLogger.CvLogger
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This class should be responsible for firing triggers and managing the queue of active triggers for event listeners
 *
 * @param scope: instance of a [CoroutineScope] used to run the event callbacks with coroutines
 */
internal class PlayheadTriggerControllerImpl(
    private val scope: CoroutineScope,
) : PlayheadTriggerController<PlayheadTrigger> {

    /**
     * Matched triggers are never removed, so a trigger fires again whenever a later range covers
     * its start.
     */
    override var triggers = ConcurrentLinkedQueue<PlayheadTrigger>()

    /**
     * Notifies all newly available caption or ad triggers that need to be called,
     * based on the specified current range and running trigger list.
     */
    override fun notifyTriggersInPlayheadRange(range: LongRange) = triggers
        .filter { it.isStartTimeInRange(range) }
        .fold(false) { notify, candidate ->
            scope.launch { candidate.fire() }
            // The accumulator is ignored, so the result is true if any trigger matched. Actions
            // run in launched coroutines, so they may not have run yet.
            true
        }

    /**
     * Internally adds provided parameters to trigger queue.
     */
    override fun addTrigger(playheadTrigger: PlayheadTrigger) = triggers.add(playheadTrigger)

    override fun clear() {
        // Logs the queue size before it is emptied.
        CvLogger.debug(cl.i_2.a(35671)) { cl.i_2.a(9197) + triggers.size }
        triggers.clear()
    }

    override fun addTriggers(playheadTriggers: List<PlayheadTrigger>) {
        triggers.addAll(playheadTriggers)
    }

    companion object
}

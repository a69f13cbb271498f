package com.sky.core.player.sdk.trigger

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The queue type lets triggers be added or cleared while it is being scanned.
 */
internal interface PlayheadTriggerController<T : PlayheadTrigger> {
    /**
     * Queue of all caption or live AdBreak triggers scheduled to execute based on provided range.
     */
    val triggers: ConcurrentLinkedQueue<T>

    /**
     * Internally adds provided parameters to trigger queue.
     */
    fun addTrigger(playheadTrigger: T): Boolean

    /**
     * Appends all of them in list order.
     */
    fun addTriggers(playheadTriggers: List<T>)

    fun clear()

    /**
     * Notifies all newly available caption or ad triggers that need to be called,
     * based on the specified current range and running trigger list.
     */
    fun notifyTriggersInPlayheadRange(range: LongRange): Boolean
}

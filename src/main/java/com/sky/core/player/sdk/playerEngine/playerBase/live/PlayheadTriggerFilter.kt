/*
 * Predicate over playhead triggers that accepts only PointTrigger instances; the companion holds
 * one shared instance for callers to reuse.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.live

import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PointTrigger

class PlayheadTriggerFilter : (PlayheadTrigger) -> Boolean {

    companion object {
        val instance = PlayheadTriggerFilter()
    }

    fun isPlayheadTrigger(trigger: PlayheadTrigger): Boolean = trigger is PointTrigger

    override fun invoke(trigger: PlayheadTrigger) = isPlayheadTrigger(trigger)
}

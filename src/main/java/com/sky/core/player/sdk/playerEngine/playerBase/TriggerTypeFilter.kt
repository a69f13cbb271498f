/*
 * Predicate that passes only playhead triggers that are PointTrigger instances, subclasses
 * included.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PointTrigger

object TriggerTypeFilter : (PlayheadTrigger) -> Boolean {
    override fun invoke(trigger: PlayheadTrigger): Boolean = trigger is PointTrigger
}

/*
 * Pairs a playhead start time with an action that fire runs.
 */
package com.sky.core.player.sdk.trigger

sealed class PlayheadTrigger(
    val startTime: Long,
    private val action: () -> Unit,
) {

    open fun isStartTimeInRange(range: LongRange): Boolean {
        // A single-point range such as 5..5 never matches.
        return range.first != range.last && range.first <= startTime && startTime <= range.last
    }

    fun fire() {
        action()
    }
}

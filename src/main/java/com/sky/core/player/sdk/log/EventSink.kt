/*
 * Receives events and session stages and runs callbacks; groups default to empty and label to
 * null.
 */
package com.sky.core.player.sdk.log

import com.sky.core.player.sdk.sessionController.SessionStage
import java.util.Queue

interface EventSink {
    fun runCallback(callback: () -> Unit = {})
    fun drainEvents(events: Queue<SessionStage>)
    fun onEvent(event: Event)
    val groups: List<TimedGroup>
        get() = listOf()
    val label: String?
        get() = null
}

/*
 * Sink that discards events and stages and reports no groups or label.
 */
package com.sky.core.player.sdk.log

import com.sky.core.player.sdk.sessionController.SessionStage
import java.util.Queue

internal class NoOpEventSink : EventSink {
    override fun runCallback(callback: () -> Unit) {
        // The callback still runs, so code waiting on it proceeds.
        callback.invoke()
    }

    override fun drainEvents(events: Queue<SessionStage>) {}
    override fun onEvent(event: Event) {}

    override val groups: List<TimedGroup>
        get() = emptyList()
    override val label: String?
        get() = null
}

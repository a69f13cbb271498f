package com.sky.core.player.sdk.log

import com.sky.core.player.sdk.sessionController.SessionStage
import java.util.Queue

/**
 * Times the events of a video's startup. It is the session's [EventSink] under the names of the
 * timer: the sink's callback, drain and event calls reach flush, setPrefetchEvents and log.
 */
interface VideoStartupTimer : EventSink {
    fun flush(callback: () -> Unit = {})
    fun setPrefetchEvents(prefetchedEvents: Queue<SessionStage>)
    fun log(event: Event)

    override fun runCallback(callback: () -> Unit) = flush(callback)
    override fun drainEvents(events: Queue<SessionStage>) = setPrefetchEvents(events)
    override fun onEvent(event: Event) = log(event)
}

/*
 * Broadcasts download events to subscribers through a shared flow; publish hands each event to a
 * new coroutine on the given scope, so callers return without waiting for delivery.
 */
package com.sky.core.player.sdk.downloads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Observable DownloadEvent stream.
 */
internal class DownloadEventManagerImpl(private val coroutineScope: CoroutineScope) :
    DownloadEventStream {
    /**
     * With no replay or buffer, events emitted while nobody subscribes are lost, and emit suspends
     * until every current subscriber takes the event.
     */
    private val events = MutableSharedFlow<DownloadEvent>()

    // Forwards every emitted event to the subscriber; never returns.
    override suspend fun subscribe(subscriber: suspend (DownloadEvent) -> Unit) =
        events.collect {
            subscriber(it)
        }

    override fun publish(event: DownloadEvent) {
        coroutineScope.launch {
            events.emit(event)
        }
    }
}

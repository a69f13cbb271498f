/*
 * Subscribes to Idle at construction. When Idle arrives, it fetches ad breaks on a
 * Dispatchers.Default coroutine and passes them to the callback on that thread.
 */
package com.comcast.helio.ads

import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.Idle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AlternateContentLoader(
    fetcher: SignalFetcher,
    private val eventSubscriptionManager: EventSubscriptionManager,
    callback: (List<AdBreak>) -> Unit
) {
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    private val listener: (Idle) -> Unit = {
        scope.launch {
            val result = fetcher.fetchSignals()
            callback(result)
        }
    }

    init {
        eventSubscriptionManager.subscribeOnce(Idle::class.java, listener)
    }

    fun unsubscribe() {
        // Cancels a running fetch and stops later ones from starting; the Idle subscription stays
        // registered.
        job.cancel()
    }
}

/*
 * Keeps callback lists keyed by exact event class and runs them on the main dispatcher when an
 * event is posted. Posting needs player set and its controller visible, otherwise the event is
 * dropped rather than queued. Callbacks registered for a superclass are not reached.
 */
package com.comcast.helio.subscription

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import player2.PlayerView

class ForegroundEventSubscriptionManager : EventSubscriptionManager {

    private val subscriptions = mutableMapOf<Class<out Event>, MutableList<(Event) -> Unit>>()

    var player: PlayerView? = null

    override fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit) {
        subscriptions.getOrPut(eventType) { mutableListOf() }.add(subscription as ((Event) -> Unit))
    }

    override fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit) {
        // lateinit lets the wrapper refer to itself, so it unregisters before running the
        // callback.
        lateinit var once: (Event) -> Unit
        once = { event ->
            subscriptions[eventType]?.remove(once)
            (subscription as ((Event) -> Unit)).invoke(event)
        }
        subscribe(eventType, once)
    }

    // Subscriptions are only invoked while the player controls are visible.
    override fun post(event: Event) {
        player?.let {
            if (it.isControllerVisible) {
                CoroutineScope(Dispatchers.Main).launch {
                    // Iterating a copy lets once-callbacks remove themselves mid-dispatch.
                    subscriptions[event::class.java]?.toList()?.forEach {
                        it.invoke(event)
                    }
                }
            }
        }
    }

    override fun release() {
        subscriptions.clear()
    }
}

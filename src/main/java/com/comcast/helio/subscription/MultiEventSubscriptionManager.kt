/*
 * Forwards each subscribe, subscribeOnce, post and release call to every registered
 * EventSubscriptionManager, in the order they were added. A manager sees only subscriptions made
 * after its addManager call, because earlier ones are not replayed to it.
 */
package com.comcast.helio.subscription

class MultiEventSubscriptionManager : EventSubscriptionManager {
    private val managers = mutableListOf<EventSubscriptionManager>()

    override fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit) {
        managers.forEach {
            it.subscribe(eventType, subscription)
        }
    }

    override fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit) {
        managers.forEach {
            it.subscribeOnce(eventType, subscription)
        }
    }

    override fun post(event: Event) {
        managers.forEach {
            it.post(event)
        }
    }

    fun addManager(eventSubscriptionManager: EventSubscriptionManager) {
        managers.add(eventSubscriptionManager)
    }

    /**
     * A manager added twice has only its first entry removed.
     */
    fun removeManager(eventSubscriptionManager: EventSubscriptionManager) {
        managers.remove(eventSubscriptionManager)
    }

    override fun release() {
        managers.forEach {
            it.release()
        }
        // Clearing after release means later posts and subscriptions reach no manager.
        managers.clear()
    }
}

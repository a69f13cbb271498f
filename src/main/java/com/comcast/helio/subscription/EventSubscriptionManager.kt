/*
 * Contract for posting events and registering typed handlers, either one-shot or repeating, until
 * release.
 */
package com.comcast.helio.subscription

interface EventSubscriptionManager {
    fun post(event: Event)
    fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit)
    fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit)
    fun release()
}

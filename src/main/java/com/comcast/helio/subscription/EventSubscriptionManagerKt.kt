/*
 * Reified helpers take the event class from the type argument, so callers need not pass a Class.
 */
package com.comcast.helio.subscription

inline fun <reified T : Event> EventSubscriptionManager.subscribeOnce(noinline subscription: (T) -> Unit) {
    subscribeOnce(T::class.java, subscription)
}

inline fun <reified T : Event> EventSubscriptionManager.subscribe(noinline subscription: (T) -> Unit) {
    subscribe(T::class.java, subscription)
}

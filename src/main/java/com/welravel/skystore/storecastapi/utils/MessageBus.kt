package com.welravel.skystore.storecastapi.utils

/**
 * A small in-process event bus between the Cast plugin's parts: listeners subscribe to an event
 * name, and publish hands them the event's data on the publishing thread.
 */
object MessageBus {
    private val listeners = HashMap<String, MutableList<(Any?) -> Unit>>()

    @JvmStatic
    fun createListenerList(eventName: String): MutableList<(Any?) -> Unit> = mutableListOf()

    @Synchronized
    fun subscribe(eventName: String, listener: (Any?) -> Unit) {
        listeners.getOrPut(eventName) { createListenerList(eventName) }.add(listener)
    }

    /** Drops every listener of the event, then calls [onUnsubscribed]. */
    fun unsubscribe(eventName: String, onUnsubscribed: () -> Unit) {
        synchronized(this) {
            listeners.remove(eventName)
        }
        onUnsubscribed()
    }

    /** Listeners may unsubscribe while they are called: each publish works on a copy of the list. */
    fun publish(eventName: String, data: Any?) {
        val current = synchronized(this) { listeners[eventName]?.toList() } ?: return
        current.forEach { it(data) }
    }
}

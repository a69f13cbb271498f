/*
 * Routes each dispatched signal to the single handler registered for its class; signals with no
 * handler are dropped.
 */
package app.signal

class SignalSubscriptionManager {
    private val handlers = mutableMapOf<Class<out Signal<*>>, (Signal<*>) -> Unit>()

    inline fun <reified T : Signal<*>> subscribe(noinline handler: (T) -> Unit) {
        subscribe(T::class.java, handler)
    }

    /**
     * Subscribing again to a class replaces its handler. The cast holds because dispatch passes a
     * handler only signals of exactly that class.
     */
    fun <T : Signal<*>> subscribe(type: Class<T>, handler: (T) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        handlers[type] = handler as (Signal<*>) -> Unit
    }

    // Handlers are looked up by the signal's exact runtime class.
    fun dispatch(signals: List<Signal<*>>) {
        signals.forEach { signal -> handlers[signal.javaClass]?.invoke(signal) }
    }
}

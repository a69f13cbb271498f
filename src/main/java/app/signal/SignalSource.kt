/*
 * Converts a source value of type S into a list of signals.
 */
package app.signal

interface SignalSource<S> {
    fun toSignals(source: S): List<Signal<*>>
}

package app.signal

/**
 * Specialization of [Signal] that carries no behaviour of its own.
 */
interface TypedSignal<T> : Signal<T>

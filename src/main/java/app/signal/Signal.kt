/*
 * A payload of type T paired with a string identifier.
 */
package app.signal

interface Signal<T> {
        val data: T

        val id: String
    }

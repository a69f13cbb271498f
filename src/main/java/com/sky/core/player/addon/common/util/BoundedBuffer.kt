/*
 * Keeps only the most recent bufferLimit elements, in insertion order, evicting the oldest on
 * overflow.
 */
package com.sky.core.player.addon.common.util

class BoundedBuffer<T>(private val bufferLimit: Int) : Iterable<T> {
    private val items = mutableListOf<T>()
    val count: Int get() = items.size
    /**
     * Returns null on an empty buffer instead of throwing.
     */
    fun removeFirst(): T? = if (items.isEmpty()) null else items.removeFirst()
    fun clear() { items.clear() }
    fun isEmpty(): Boolean = items.isEmpty()
    fun add(element: T) {
        items.add(element)
        // Drop the oldest element once the limit is exceeded
        if (bufferLimit < items.size) {
            // With a limit of 2, adding a, b and c leaves b and c; a limit of 0 keeps nothing.
            removeFirst()
        }
    }

    override fun iterator(): Iterator<T> = items.iterator()

}

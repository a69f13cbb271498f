/*
 * Extension helpers that run an action only on elements or entries that match a predicate, and
 * that compare collections ignoring order.
 */
package com.sky.core.player.addon.common.util

object ConditionalActions {

    fun <T> Iterable<T>.forEachWhere(predicate: (T) -> Boolean,
                                     action: (T) -> Unit) {
        for (element in this) {
            if (predicate(element)) action(element)
        }
    }

    fun <K, V> Map<K, V>.forEachEntryWhere(predicate: (Map.Entry<K, V>) -> Boolean,
                                           action: (Map.Entry<K, V>) -> Unit) {
        for (element in this) {
            if (predicate(element)) action(element)
        }
    }
    /**
     * Compares sizes and mutual containment but not how many times each element occurs, so [a, a,
     * b] and [a, b, b] count as the same.
     */
    fun <T> Collection<T>.sameElements(to: Collection<T>) : Boolean =
        size == to.size &&
        this.containsAll(to) &&
        to.containsAll(this)
}

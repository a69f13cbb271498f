/*
 * Generic collection helpers. One finds the element whose selected number lies nearest a target.
 * One moves the first match to the end. One swaps every match for a single value. Each returns a
 * result and leaves the receiver unchanged.
 */
package com.sky.core.player.sdk.util

import kotlin.math.abs

fun <T, R : Number> Iterable<T>.closestTo(target: R, selector: (T) -> R): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) {
        return null
    }
    var closestElement = iterator.next()
    // A single element is returned without ever calling selector.
    if (!iterator.hasNext()) {
        return closestElement
    }
    var closestDistance = abs(target.toDouble() - selector(closestElement).toDouble())
    do {
        val element = iterator.next()
        val distance = abs(target.toDouble() - selector(element).toDouble())
        // Strict less-than keeps the earliest element on ties: for target 5 and values 3 then 7,
        // both at distance 2, the 3 is kept.
        if (distance < closestDistance) {
            closestElement = element
            closestDistance = distance
        }
    } while (iterator.hasNext())
    return closestElement
}

fun <T> List<T>.moveFirstMatchToEnd(predicate: (T) -> Boolean): List<T> {
    val matched = firstOrNull(predicate)?: return this
    // filterNot drops every match, not only the first, so [a, b, a] with predicate "is a" becomes
    // [b, a].
    return filterNot(predicate).toMutableList().also { list ->
        list.add(matched)
    }
}

fun <T> List<T>.replaceMatching(newValue: T, predicate: (T) -> Boolean): List<T> =
    map { item ->
        if (predicate(item)) newValue else item
    }

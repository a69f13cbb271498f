/*
 * Extension helpers that fill a mutable metadata map: a null value becomes a placeholder from
 * cl.i_2.a, while the conditional variants skip the put and return null.
 */
package com.sky.core.player.sdk.addon.conviva

internal fun MutableMap<String, Any?>.putAllOrPlaceholder(from: Map<String, Any?>) = from.forEach {
    putWithPlaceholder(it.key, it.value ?: cl.i_2.a(37091))
}

/**
 * Puts [value] under [key], or a placeholder where [value] is null.
 */
fun MutableMap<String, Any?>.putWithPlaceholder(key: String, value: Any?): Any? =
    put(key, value ?: cl.i_2.a(37094))

/**
 * Only a true value is stored; false and null are both skipped, so the map never holds false.
 */
fun MutableMap<String, Any?>.putIfTrue(key: String, value: Boolean?): Any? {
    return if (value == true) {
        put(key, value)
    } else null
}

fun MutableMap<String, Any?>.putIfNotNull(key: String, value: Any?): Any? {
    return if (value != null) {
        put(key, value)
    } else null
}

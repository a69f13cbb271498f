/*
 * Runs block while holding lock's monitor and returns its result.
 */
package com.sky.core.player.addon.common.internal.util

public inline fun <R> withLock(lock: Any, crossinline block: () -> R): R {
    return synchronized(lock) { block() }
}

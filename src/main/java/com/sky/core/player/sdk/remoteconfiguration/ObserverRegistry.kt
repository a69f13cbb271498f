/*
 * Keeps one process-wide, thread-safe list of lifecycle observers in insertion order; callers add
 * observers, check whether any exist and read the earliest one added.
 */
package com.sky.core.player.sdk.remoteconfiguration

import androidx.lifecycle.LifecycleEventObserver
import java.util.Collections

internal object ObserverRegistry {
    private val observers = Collections.synchronizedList(mutableListOf<LifecycleEventObserver>())

    fun addObserver(observer: LifecycleEventObserver){
        observers.add(observer)
    }

    fun hasObservers(): Boolean {
        return observers.isNotEmpty()
    }

    fun getFirstObserver(): LifecycleEventObserver? {
        return observers.firstOrNull()
    }
}

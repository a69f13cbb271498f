package com.sky.core.player.sdk.remoteconfiguration

import androidx.lifecycle.D_2
import java.util.Collections

/**
 * Observers are never removed; getFirstObserver returns the earliest added, or null when none.
 */
internal object ObserverRegistry {
    private val observers = Collections.synchronizedList(mutableListOf<D_2>())

    fun addObserver(observer: D_2){
        observers.add(observer)
    }

    fun hasObservers(): Boolean {
        return observers.isNotEmpty()
    }

    fun getFirstObserver(): D_2? {
        return observers.firstOrNull()
    }
}

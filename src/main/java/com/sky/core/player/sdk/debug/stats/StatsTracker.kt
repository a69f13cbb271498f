package com.sky.core.player.sdk.debug.stats

import com.sky.core.player.sdk.debug.PlayerListener

/**
 * A tracker interface that collects statistics of type [T].
 *
 * @param T The type of statistics data this tracker collects
 */
interface StatsTracker<T : StatsRecord> : PlayerListener {

    /**
     * Returns whether this tracker is enabled or not.
     * @return true if this tracker is enabled
     */
    fun isEnabled(): Boolean = true

    /**
     * Returns the tracked statistics data.
     * @return An instance of [T] containing the collected statistics
     */
    suspend fun stats(): T?

    /**
     * Returns the tag identifying this tracker.
     */
    fun tag(): String
}

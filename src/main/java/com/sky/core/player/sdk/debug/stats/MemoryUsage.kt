package com.sky.core.player.sdk.debug.stats

/**
 * Represents memory usage details including total and amount used.
 *
 * All values are provided in bytes.
 *
 * @property total Total available memory in bytes.
 * @property used Amount of memory currently consumed in bytes.
 */
data class MemoryUsage(
    val total: Long,
    val used: Long
) {
    /**
     * Remaining memory available (total - used).
     */
    val free: Long get() = total - used

    /**
     * Memory usage percentage (0.0 – 100.0).
     */
    val usagePercent: Float
        get() = used * 100f / total
}

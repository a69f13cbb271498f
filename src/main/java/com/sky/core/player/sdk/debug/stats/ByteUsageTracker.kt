/*
 * Holds the latest memory and cache byte counts reported through onMemoryUsage and returns them as
 * a ByteUsageStats snapshot from stats. Each report overwrites all five counters, so stats
 * reflects only the most recent call and returns zeros before any report arrives.
 */
package com.sky.core.player.sdk.debug.stats

internal class ByteUsageTracker : StatsTracker<ByteUsageStats> {

    // Cache and memory information
    private var totalBytesAllocated = 0
    private var totalBytesReserved = 0
    private var cacheSizeInBytes = 0
    private var totalBytesInMemory = 0
    private var totalBytesInCache = 0

    override suspend fun stats() = ByteUsageStats(
        totalBytesAllocated = totalBytesAllocated,
        totalBytesReserved = totalBytesReserved,
        cacheSizeInBytes = cacheSizeInBytes,
        totalBytesInMemory = totalBytesInMemory,
        totalBytesInCache = totalBytesInCache
    )

    /**
     * Replaces every counter with no accumulation or validation, so negative or stale values pass
     * straight through to the next snapshot.
     */
    override fun onMemoryUsage(
        totalBytesAllocated: Int,
        totalBytesReserved: Int,
        cacheSizeInBytes: Int,
        totalBytesInMemory: Int,
        totalBytesInCache: Int
    ) {
        this.totalBytesAllocated = totalBytesAllocated
        this.totalBytesReserved = totalBytesReserved
        this.cacheSizeInBytes = cacheSizeInBytes
        this.totalBytesInMemory = totalBytesInMemory
        this.totalBytesInCache = totalBytesInCache
    }

    override fun isEnabled() = true

    override fun tag(): String = cl.i_2.a(15526)
}

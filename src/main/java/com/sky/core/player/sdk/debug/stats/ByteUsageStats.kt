/*
 * Snapshot of cache and memory byte counts, copied from ByteUsageTracker's fields.
 */
package com.sky.core.player.sdk.debug.stats

data class ByteUsageStats(
    val totalBytesAllocated: Int,
    val totalBytesReserved: Int,
    val cacheSizeInBytes: Int,
    val totalBytesInMemory: Int,
    val totalBytesInCache: Int,

    ) : StatsRecord()

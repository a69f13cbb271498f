package com.sky.core.player.sdk.debug.stats

/**
 * Full memory statistics at a given moment in time.
 *
 * Tracks:
 * - [system]  — total device RAM and the part of it in use (via ActivityManager)
 * - [process] — total and used memory for the current process (via Runtime)
 * - [heap]    — "heap" total and used memory (supplied by [HeapSizeProvider])
 * - [total]   — sum of process + heap memory
 */
data class MemorySnapshot(
    val system:  MemoryUsage,
    val process: MemoryUsage,
    val heap:    MemoryUsage,
) : StatsRecord() {

    /**
     * Combined total memory (process + heap), computed once on construction.
     */
    val total: MemoryUsage = MemoryUsage(
        total = heap.total + process.total,
        used  = heap.used  + process.used,
    )
}

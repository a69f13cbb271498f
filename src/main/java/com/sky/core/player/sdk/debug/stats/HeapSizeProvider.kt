package com.sky.core.player.sdk.debug.stats

/**
 * Supplies the heap figures of a memory snapshot, in bytes.
 */
interface HeapSizeProvider {
    fun heapTotal(): Long
    fun heapUsed(): Long
}

/**
 * Reads the native heap: its size as the total and its allocated bytes as the used part.
 */
class DefaultHeapSizeProvider(
    private val nativeHeap: StatsRange = NativeHeapStats(),
) : HeapSizeProvider {
    override fun heapTotal(): Long = nativeHeap.minValue
    override fun heapUsed(): Long = nativeHeap.maxValue
}

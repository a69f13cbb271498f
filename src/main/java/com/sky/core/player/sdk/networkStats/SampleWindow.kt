package com.sky.core.player.sdk.networkStats

/**
 * Sliding window of positive values that reports their harmonic mean
 * once it holds at least [minSize] values.
 */
class SampleWindow(
    private val minSize: Int,
    private val maxSize: Int,
) {
    private val values = mutableListOf<Long>()
    private var reciprocalSum = 0.0

    fun add(value: Long) = synchronized(values) {
        if (value <= 0L) return@synchronized
        if (values.size == maxSize) {
            // At capacity the oldest value is removed and its reciprocal subtracted, so
            // reciprocalSum always matches the list.
            reciprocalSum -= 1.0 / values.removeFirst()
        }
        values.add(value)
        reciprocalSum += 1.0 / value
    }

    fun average(): Long? = synchronized(values) {
        // For example, 100 and 300 give 2 / (1/100 + 1/300) = 150.
        if (values.size < minSize) null
        else (values.size / reciprocalSum).toLong()
    }

    fun clear() = synchronized(values) {
        values.clear()
        reciprocalSum = 0.0
    }
}

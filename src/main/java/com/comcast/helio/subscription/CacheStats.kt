/*
 * Cache byte counters posted as an Event, with a usage percentage derived from the memory and
 * reserved totals.
 */
package com.comcast.helio.subscription

data class CacheStats internal constructor(
    var totalBytesAllocated: Int,
    var totalBytesReserved: Int,
    var cacheSizeInBytes:Int,
    var totalBytesInMemory: Int,
    var totalBytesInCache: Int
) : Event() {
    val totalBytesAllocatedAlias: Int get() = totalBytesAllocated

    /**
     * A zero cache size is checked first and gives 100 even when nothing is reserved; otherwise 50
     * bytes in memory of 200 reserved gives 25.
     */
    fun getUsagePercent(): Float {
        return when {
            this.cacheSizeInBytes == 0 -> 100f
            this.totalBytesReserved == 0 -> 0f
            else -> (this.totalBytesInMemory*100f)/totalBytesReserved
        }
    }
}

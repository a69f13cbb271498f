package com.sky.core.player.sdk.debug.stats

/**
 * Represents aggregated network traffic statistics.
 *
 * All values are expressed in **bytes**.
 *
 * @property receivedInBytes Number of bytes received during the observation window.
 * @property sentInBytes Number of bytes sent during the observation window.
 */
data class TrafficTotals(
    val receivedInBytes: Long,
    val sentInBytes: Long
) : StatsRecord() {
    /**
     * No clamping: a negative receivedInBytes or sentInBytes carries straight into the sum.
     */
    val totalBytes: Long
        get() = receivedInBytes + sentInBytes
}

package com.sky.core.player.sdk.debug.stats

/**
 * Represents a full snapshot of network and process-level statistics
 * captured from [TrafficStatsProvider].
 *
 * This model provides both:
 * - **Global device totals**
 * - **Process-level traffic usage**
 *
 * @property totalStats Network traffic for the entire device since the previous sample.
 */
data class StatsSnapshot(
    val totalStats: TrafficTotals,
    val totalBandwidth: BandwidthSample,
    val processStats: TrafficTotals,
    val processBandwidth: BandwidthSample,
    val bandwidthBps: Long
) : StatsRecord()

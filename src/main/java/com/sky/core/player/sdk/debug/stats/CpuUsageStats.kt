/*
 * Device and app CPU usage as percentages; appUsage is -1 when unreadable.
 */
package com.sky.core.player.sdk.debug.stats

data class CpuUsageStats(
    val deviceUsage: Float,
    val appUsage: Float
) : StatsRecord()

/*
 * Snapshot of player performance: bandwidth, CPU and memory load, buffer health and playback
 * position, where either CPU load may be absent.
 */
package com.sky.core.player.addon.common.playout

data class PlayerMetrics(
    val bandwidth: Long,
    val appCpuLoad: Float?,
    val systemCpuLoad: Float?,
    val memoryLoad: Float,
    val bufferHealth: Long,
    val playbackPosition: Long
)

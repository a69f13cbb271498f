/*
 * Buffer snapshot in milliseconds; limitedBufferInMs is -1 when no memory limit applies.
 */
package com.sky.core.player.sdk.debug.stats

data class BufferStats(
    val bufferInMs: Long,
    val minBufferInMs: Long,
    val maxBufferInMs: Long,
    val limitedBufferInMs: Long
) : StatsRecord()

/*
 * Mutable holder for buffer byte and count totals plus an mbps value.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.util.Keep

@Keep
data class BufferStats(
    var bytes: Long = 0,
    var count: Long = 0,
    var mbps: Long = 0,
)

/*
 * Renders milliseconds as hours:minutes:seconds.millis, padded with spaces, not zeros.
 */
package com.sky.core.player.addon.common.internal.util

import com.sky.core.player.addon.common.InternalAddonApi

public fun Number.padNumber(length: Int = 2): String = toString().padStart(length)

@InternalAddonApi
public fun Long.formatDuration(): String {
    val ms = this % 1000
    val secs = this / 1000 % 60
    val mins = this / 60000 % 60
    // Hours wrap at 24, e.g. 90061001 gives " 1: 1: 1.  1".
    val hours = this / 3600000 % 24

    return "${hours.padNumber()}:${mins.padNumber()}:${secs.padNumber()}.${ms.padNumber(3)}"
}

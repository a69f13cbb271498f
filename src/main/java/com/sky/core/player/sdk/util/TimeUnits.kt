/*
 * Converts whole seconds to milliseconds through kotlin.time; for example, 90 becomes 90000.
 */
package com.sky.core.player.sdk.util

import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun Long.secondsToMillis(): Long {
    return toDuration(DurationUnit.SECONDS).inWholeMilliseconds
}

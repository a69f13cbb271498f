/*
 * Pairs each level with its android.util.Log priority; NONE takes Int.MIN_VALUE, below every other
 * priority.
 */
package com.sky.core.player.sdk.data

enum class LogLevel(val priority: Int) {
    NONE(Int.MIN_VALUE),
    VERBOSE(android.util.Log.VERBOSE),
    DEBUG(android.util.Log.DEBUG),
    INFO(android.util.Log.INFO),
    WARN(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR)
}

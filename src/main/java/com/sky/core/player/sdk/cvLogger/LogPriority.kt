/*
 * Maps each logging priority onto the matching android.util.Log integer level.
 */
package com.sky.core.player.sdk.cvLogger

import android.util.Log

enum class LogPriority(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR)
}

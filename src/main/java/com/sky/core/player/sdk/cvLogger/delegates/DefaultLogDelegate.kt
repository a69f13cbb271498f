/*
 * Writes log lines to the Android system log and drops any line whose priority integer is below
 * the configured minimum.
 */
package com.sky.core.player.sdk.cvLogger.delegates

import android.annotation.SuppressLint
import android.util.Log
import com.sky.core.player.sdk.cvLogger.LogPriority
import com.sky.core.player.sdk.data.LogLevel

internal class DefaultLogDelegate(
    private val minLogLevel: LogLevel
) : LogDelegate {

    @SuppressLint("AndroidLogUsage")
    override fun log(priority: LogPriority, tag: String, message: String) {
        // For example, if minLogLevel.priority were 4, DEBUG (3) would fail takeIf and be skipped,
        // while WARN (5) would be printed.
        priority
            .takeIf { it.priority >= minLogLevel.priority }
            ?.run { Log.println(priority.priority, tag, message) }
    }

    override fun formatTag(tag: String): String {
        return tag
    }
}

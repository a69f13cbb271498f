/*
 * Holds the minimum log level, the only logging setting carried.
 */
package com.sky.core.player.sdk.data

data class LogConfig(
    val minLogLevel: LogLevel
)

/*
 * Logger2 that prints to standard output only levels at or above logLevelOverride, building
 * messages lazily; None throws IllegalStateException, null prints nothing.
 */
package com.sky.core.player.addon.common.internal.util

public class ConsoleLogger(
    private val tag: String,
    private val logLevelOverride: LogLevel = LogLevel.Verbose,
) : Logger2 {

    override fun log(
        logLevel: LogLevel,
        msg: () -> String?,
    ) {
        check(logLevel != LogLevel.None) { cl.i_2.a(9231) }
        if (logLevel.level >= logLevelOverride.level) {
            msg()?.also { println("${logLevel.level}/${tag}${cl.i_2.a(9230)}$it") }
        }
    }
}

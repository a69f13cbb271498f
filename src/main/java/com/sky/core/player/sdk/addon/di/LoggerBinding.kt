/*
 * Kodein factory binding that creates a new ConsoleLogger for each tag it receives. The log level
 * comes from the optional LogLevelConfig given at construction and is read again on every call, so
 * loggers created at different times can get different levels if that config's value differs. The
 * binding context is never used.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import com.sky.core.player.addon.common.internal.util.LogLevel
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import org.kodein.di.bindings.BindingDI

internal class LoggerBinding(
    private val logLevelConfig: LogLevelConfig?
) : (
    BindingDI<out Any>,
    String
    ) -> ConsoleLogger {
    override operator fun invoke(
        dndBind: BindingDI<out Any>,
        tag: String
    ): ConsoleLogger {
        // Falls back to verbose logging when no level is configured
        val level = logLevelConfig?.logLevel ?: LogLevel.Verbose
        // The tag is passed through unchanged, so two calls with the same tag still produce two
        // separate loggers.
        return ConsoleLogger(tag, level)
    }
}

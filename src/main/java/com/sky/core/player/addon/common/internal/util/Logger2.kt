/*
 * Logging contract whose implementations supply only log, taking a level and a lazily evaluated
 * message that defaults to null. The five convenience methods each wrap a fixed string at their
 * own level.
 */
package com.sky.core.player.addon.common.internal.util

import com.sky.core.player.addon.common.InternalAddonApi

@InternalAddonApi
public interface Logger2 {

    public fun log(
        logLevel: LogLevel,
        msg: () -> String? = { null },
    )

    public fun verbose(msg: String) {
        log(LogLevel.Verbose) { msg }
    }

    public fun debug(msg: String) {
        log(LogLevel.Debug) { msg }
    }

    public fun info(msg: String) {
        log(LogLevel.Info) { msg }
    }

    public fun warning(msg: String) {
        log(LogLevel.Warning) { msg }
    }

    public fun error(msg: String) {
        log(LogLevel.Error) { msg }
    }
}

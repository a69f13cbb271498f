/*
 * Wraps one LogLevel; toString puts StringDecoder text before it and a closing parenthesis after
 * it.
 */
package com.sky.core.player.sdk.addon.logging

import com.sky.core.player.addon.common.internal.util.LogLevel
import strings.StringDecoder

data class LogLevelConfig(val logLevel: LogLevel) {
    override fun toString(): String = "${StringDecoder.decode(33317)}$logLevel)"
}

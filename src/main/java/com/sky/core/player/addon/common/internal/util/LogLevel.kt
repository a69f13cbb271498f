package com.sky.core.player.addon.common.internal.util

// Staying the same as Android logging calibre
public enum class LogLevel(internal val level: Int) {
    Verbose(android.util.Log.VERBOSE),
    Debug(android.util.Log.DEBUG),
    Info(android.util.Log.INFO),
    Warning(android.util.Log.WARN),
    Error(android.util.Log.ERROR),
    /**
     * No message level reaches Int.MAX_VALUE, so None as a threshold silences all output.
     */
    None(Int.MAX_VALUE),
}

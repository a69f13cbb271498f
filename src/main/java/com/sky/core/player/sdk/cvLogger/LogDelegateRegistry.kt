/*
 * Holds the single delegate that CvLogger reads on every call. While it is null nothing is logged,
 * and configure replaces it with a DefaultLogDelegate.
 */
package com.sky.core.player.sdk.cvLogger

import com.sky.core.player.sdk.cvLogger.delegates.DefaultLogDelegate
import com.sky.core.player.sdk.cvLogger.delegates.LogDelegate
import com.sky.core.player.sdk.data.LogConfig

object LogDelegateRegistry {
    @Volatile var delegate: LogDelegate? = null

    fun configure(loggingConfiguration: LogConfig) {
        delegate = DefaultLogDelegate(loggingConfiguration.minLogLevel)
    }
}

package com.sky.core.player.sdk.util

/**
 * Provides the User-Agent string.
 *
 * Implementations must return a complete, valid User-Agent string
 * appropriate for the current device and platform.
 */
interface UserAgentProvider {
    /**
     * Returns the User-Agent string.
     *
     * The value should conform to platform expectations (for example,
     * including device model, OS version, and locale).
     */
    fun getUserAgent(): String
}

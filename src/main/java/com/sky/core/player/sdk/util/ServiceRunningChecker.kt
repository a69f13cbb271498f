package com.sky.core.player.sdk.util

import android.app.ActivityManager
import android.content.Context

/**
 * Utility for checking if a service is running
 */
object ServiceRunningChecker {
    /**
     * The suppression covers the deprecated getRunningServices call.
     */
    @Suppress("DEPRECATION")
    /**
     * Check if a service is currently running
     *
     * @param context The context to use for checking
     * @param serviceClass The service class to check for
     * @return True if the service is running, false otherwise
     */
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        // A missing ActivityManager yields false rather than an exception.
        val manager = context.getSystemService(strings.StringDecoder.decode(10846)) as ActivityManager?
        return manager?.run {
            // Integer.MAX_VALUE asks for every service the platform reports. Matching uses the
            // fully qualified class name.
            getRunningServices(Integer.MAX_VALUE).any { service ->
                serviceClass.name == service.service.className
            }
        } ?: false
    }
}

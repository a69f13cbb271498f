package com.sky.core.player.sdk.util

/**
 * Provides an identifier for this device.
 */
interface DeviceIdProvider {
    /**
     * @return the device identifier
     */
    fun getDeviceId(): String
}

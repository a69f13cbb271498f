package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.util.BuildPropProvider

/**
 * Defines a contract for checking if a specific device capability is supported.
 */
internal interface DeviceCapabilityChecker {

    /**
     * Checks if a specific device capability is supported.
     *
     * @param capabilityType The type of capability to check.
     * @param buildPropProvider Provider for accessing system build properties.
     * @return `true` if the device capability is supported, otherwise `false`.
     */
    fun isCapabilitySupported(capabilityType: DeviceCapabilityType, buildPropProvider: BuildPropProvider): Boolean
}

package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.util.BuildPropProvider

/**
 * Utility class to check if a device should have overridden capabilities.
 *
 * Compares device properties against filter specifications.
 */
abstract class AbstractDeviceCapabilityOverrideChecker : DeviceCapabilityChecker {
    /**
     * Generic method to check if device capabilities allow the device based on a specific capability type.
     */
    fun isDeviceAllowed(
        capabilities: DeviceCapability?,
        buildPropProvider: BuildPropProvider
    ): Boolean {
        // A missing capability object denies the device instead of allowing it.
        if (capabilities == null) return false

        return when (capabilities.type) {
            // ALLOW_ALL and DENY_ALL ignore the device list entirely.
            DeviceCapabilityListType.ALLOW_ALL -> true
            // An empty allow list matches nothing, so every device is denied.
            DeviceCapabilityListType.ALLOW -> {
                // Device must match an allow-list entry
                matchesAnyDevice(
                    devices = capabilities.devices,
                    buildPropProvider = buildPropProvider
                )
            }

            // An empty deny list matches nothing, so every device is allowed.
            DeviceCapabilityListType.DENY -> {
                // Device must NOT match any deny-list entry
                !matchesAnyDevice(
                    devices = capabilities.devices,
                    buildPropProvider = buildPropProvider
                )
            }

            DeviceCapabilityListType.DENY_ALL -> false
        }
    }

    /**
     * Checks if the current device matches any device in the list using a generic set of rules: manufacturer,
     * device, model and product.
     */
    private fun matchesAnyDevice(
        devices: List<DeviceInfo>,
        buildPropProvider: BuildPropProvider
    ): Boolean {
        // All fields of one entry must match, but any single entry is enough. An entry whose
        // fields are all null or empty matches every device.
        return devices.any { device ->
            // checking if each field, as applicable for the filter rule, is null, empty or equal
            device.manufacturer.matchesField(buildPropProvider.getManufacturer()) &&
                device.device.matchesField(buildPropProvider.getDevice()) &&
                device.model.matchesField(buildPropProvider.getModel()) &&
                device.product.matchesField(buildPropProvider.getProduct())
        }
    }

    /**
     * Checks if a filter value matches a device property value.
     * Null or empty filter values are treated as wildcards (match anything).
     */
    private fun String?.matchesField(propertyValue: String?): Boolean {
        // a filter value of null or empty is considered wildcard
        return if (this.isNullOrEmpty()) true else this.equals(propertyValue, ignoreCase = true)
    }
}

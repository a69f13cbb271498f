/*
 * Pairs an allow or deny list type with its device entries.
 */
package com.sky.core.player.sdk.common

import androidx.annotation.Keep

@Keep
data class DeviceCapability(
    val type: DeviceCapabilityListType,
    val devices: List<DeviceInfo>
)

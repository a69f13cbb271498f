/*
 * Nullable identifying fields of one device listed under a capability.
 */
package com.sky.core.player.sdk.common

import androidx.annotation.Keep

@Keep
data class DeviceInfo(
    val description: String?,
    val manufacturer: String?,
    val model: String?,
    val device: String?,
    val product: String?,
)

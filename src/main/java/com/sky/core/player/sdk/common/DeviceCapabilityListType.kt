/*
 * List kinds for device capability entries; Gson reads and writes them using the hyphenated
 * lowercase JSON names.
 */
package com.sky.core.player.sdk.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class DeviceCapabilityListType {
    @SerializedName("allow")
    ALLOW,
    @SerializedName("allow-all")
    ALLOW_ALL,
    @SerializedName("deny")
    DENY,
    @SerializedName("deny-all")
    DENY_ALL
}

/*
 * Device capabilities that lists can target; Gson maps each constant to its lowercase JSON key,
 * and Keep stops shrinking from removing them.
 */
package com.sky.core.player.sdk.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class DeviceCapabilityType {
    @SerializedName("uhd")
    UHD,
    @SerializedName("60fps")
    VIDEO_60FPS,
    @SerializedName("eac3")
    EAC3,
    @SerializedName("tunneling")
    TUNNELING,
    @SerializedName("avo")
    AUDIO_VIDEO_OPTIMIZATIONS
}

package com.sky.core.player.sdk.common

import android.content.Context
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.util.AndroidBuildPropProvider

/**
 * Represents DRM device information.
 */
data class DrmDeviceInfo(
    val ref: String? = null,
    val description: String? = null,
    val drmType: String,
    val manufacturer: String? = null,
    val model: String? = null,
    val device: String? = null,
    val build: String? = null,
) {
    /**
     * Builds a new AndroidBuildPropProvider per call. Supported means findMatchingDevice found no
     * match for this device, and a non-null result means unsupported.
     */
    companion object {

        /**
         * Returns true if the [drmType] is supported by current device.
         * @param context The application context
         * @param drmType The type of DRM to check for support
         */
        fun isDrmSupported(context: Context, drmType: DrmType): Boolean =
            findMatchingDevice(context, AndroidBuildPropProvider(), drmType) == null
    }
}

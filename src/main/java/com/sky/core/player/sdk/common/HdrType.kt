/*
 * HDR modes, each with a priority number and a string value; isHdr is true only for DOLBY_VISION
 * and HDR_10.
 */
package com.sky.core.player.sdk.common

enum class HdrType(val priority: Int, val value: String) {
    DOLBY_VISION(1, "DOLBYVISION"),
    HDR_10(2, "HDR10"),
    SDR(3, "SDR");

    val isHdr: Boolean by lazy {
        when (this) {
            DOLBY_VISION, HDR_10 -> true
            SDR -> false
        }
    }
}

/*
 * Maps each video quality tier to its short string code.
 */
package com.sky.core.player.sdk.common

@Suppress("UNUSED")
enum class VideoFormat(val code: String) {
    SD_FORMAT(code = "SD"),
    HD_FORMAT(code = "HD"),
    UHD_FORMAT(code = "UHD")
}

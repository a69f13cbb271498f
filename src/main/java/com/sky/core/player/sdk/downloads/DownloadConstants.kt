package com.sky.core.player.sdk.downloads

import strings.StringDecoder

/**
 * Each key is declared null and holds its value only after the init block below has run.
 */
object DownloadConstants {
    @JvmField
    val KEY_B: String? = null

    @JvmField
    val KEY_C: String? = null

    @JvmField
    val KEY_D: String? = null

    @JvmField
    val KEY_E: String? = null

    @JvmField
    val KEY_F: String? = null

    @JvmField
    val KEY_G: String? = null

    init {
        // The constant values are filled in when the class is loaded
        StringDecoder.decodeFields(DownloadConstants::class.java, 23)
    }
}

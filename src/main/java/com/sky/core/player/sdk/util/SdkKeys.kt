package com.sky.core.player.sdk.util

import strings.StringDecoder

/**
 * Read the fields through this object so that its init block, and the registration in it, runs
 * first.
 */
object SdkKeys {
    @JvmField
    val KEY_A: String? = null

    @JvmField
    val KEY_B: String? = null

    @JvmField
    val KEY_C: String? = null

    @JvmField
    val KEY_D: String? = null

    init {
        // The constants above get their values from StringDecoder.
        StringDecoder.register(SdkKeys::class.java, 797)
    }
}

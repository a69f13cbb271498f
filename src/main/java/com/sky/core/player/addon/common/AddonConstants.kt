/*
 * Holds eleven @JvmField string fields, declared empty and passed to StringDecoder.initFields,
 * plus two numeric compile-time constants.
 */
package com.sky.core.player.addon.common

import strings.StringDecoder

public object AddonConstants {
    // The string values are set by StringDecoder when the object is initialised
    @JvmField public val CONSTANT_B: String = ""
    @JvmField public val CONSTANT_C: String = ""
    @JvmField public val CONSTANT_D: String = ""
    @JvmField public val CONSTANT_E: String = ""
    @JvmField public val CONSTANT_F: String = ""
    @JvmField public val CONSTANT_G: String = ""
    @JvmField public val CONSTANT_H: String = ""
    @JvmField public val CONSTANT_I: String = ""
    @JvmField public val CONSTANT_J: String = ""
    @JvmField public val CONSTANT_K: String = ""
    @JvmField public val CONSTANT_L: String = ""
    /**
     * As const values, this and the Double below are inlined into callers at compile time, so
     * changing them needs callers rebuilt.
     */
    public const val CONSTANT_M: Long = 0
    public const val CONSTANT_N: Double = 0.0

    init {
        StringDecoder.initFields(AddonConstants::class.java, 880)
    }
}

/*
 * Holds eleven string keys, each declared null and then set by StringDecoder.loadFields when the
 * object is initialised.
 */
package com.sky.core.player.sdk.addon.freewheel

import strings.StringDecoder

   internal object FreewheelKeys {
    
    @JvmField
    val KEY_ONE: String? = null

    @JvmField
    val KEY_TWO: String? = null

    @JvmField
    val KEY_THREE: String? = null

    @JvmField
    val KEY_FOUR: String? = null
    @JvmField
    val KEY_FIVE: String? = null
    @JvmField
    val KEY_SIX: String? = null
    @JvmField
    val KEY_SEVEN: String? = null

    @JvmField
    val KEY_EIGHT: String? = null
    @JvmField
    val KEY_NINE: String? = null
    @JvmField
    val KEY_TEN: String? = null

    @JvmField
    val KEY_ELEVEN: String? = null

    // The field values are filled in by StringDecoder when the class is initialised.
    init {
        // Runs once, on first access to FreewheelKeys.
        StringDecoder.loadFields(FreewheelKeys::class.java, 316)
    }
    
}

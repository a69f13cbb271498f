package com.sky.core.player.sdk.playerEngine.playerBase

import strings._Strings

/**
 * These fields start as null and are filled by the init block when the object is first accessed.
 */
internal object PlayerEngineDefaults {
    @JvmField
    val DEFAULT_TAG: String? = null

    @JvmField
    val DEFAULT_NAME: String? = null

    init {
        // Fills the string fields of this class with their decoded values.
        _Strings.decodeFields(PlayerEngineDefaults::class.java, 494)
    }
}

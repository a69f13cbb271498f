package com.sky.core.player.sdk.playerEngine.playerBase

import strings._Strings

/**
 * The init block runs on first access to this object, so fields are filled before any caller can
 * read them.
 */
internal object PlayerEngineStrings {
    private val cachedValue: String? = null

    init {
        // Fills the string fields of this class with their decoded values.
        _Strings.decodeFields(PlayerEngineStrings::class.java, 685)
    }
}

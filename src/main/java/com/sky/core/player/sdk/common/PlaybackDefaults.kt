package com.sky.core.player.sdk.common

object PlaybackDefaults {
    const val VALUE_ONE: Int = 0
    const val VALUE_TWO: Int = 0
    const val VALUE_THREE: Int = 0

    init {
        // Values are loaded from the string table when the class is initialised
        cl.i_2.a(PlaybackDefaults::class.java, 652)
    }
}

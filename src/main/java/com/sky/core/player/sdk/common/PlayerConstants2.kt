/*
 * Groups shared constants: a zero Long and four TrackKeys strings.
 */
package com.sky.core.player.sdk.common

internal object PlayerConstants2 {
    const val ZERO = 0L

    object TrackKeys {
        const val FIRST_KEY = "@\""
        const val SECOND_KEY = "@\""
        const val THIRD_KEY = "@\""
        const val FOURTH_KEY = "@\""
    }
}

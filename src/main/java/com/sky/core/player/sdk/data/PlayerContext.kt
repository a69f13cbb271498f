/*
 * Pairs an Android Context with a PlayerConfiguration as one value.
 */
package com.sky.core.player.sdk.data

import android.content.Context

data class PlayerContext(
    val context: Context,
    val config: PlayerConfiguration
)

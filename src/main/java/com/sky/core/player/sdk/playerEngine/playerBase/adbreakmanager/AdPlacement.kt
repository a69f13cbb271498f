/*
 * Pairs one ad with its ad break, holding the position of each in milliseconds.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import ads3.AdData

internal data class AdPlacement(
    val adPositionMillis: Long,
    val adBreakPositionMillis: Long,
    val ad: AdData,
    val adBreak: AdBreakData,
)

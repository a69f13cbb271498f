package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import addata.AdBreak
import ads3.AdData

/**
 * Pairs the two error callbacks, shaped like AdBreakMapper's listeners.
 */
data class AdCreationCallbacks(
    val onHelioAdBreakCreationError: (AdBreak, Exception) -> Unit,
    val onHelioAdCreationError: (AdBreak, AdData, Exception) -> Unit
)

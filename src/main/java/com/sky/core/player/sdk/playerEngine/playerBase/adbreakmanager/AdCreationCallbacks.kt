/*
 * Bundles two error callbacks: one for a failed break, one for a failed ad.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import ads3.AdData

data class AdCreationCallbacks(
    val onHelioAdBreakCreationError: (AdBreakData, Exception) -> Unit,
    val onHelioAdCreationError: (AdBreakData, AdData, Exception) -> Unit
)

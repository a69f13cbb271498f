/*
 * Pairs an external display configuration with a display record check flag.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.sdk.addon.externalDisplay.DisplayConfig

data class DisplayAddonsConfiguration(
    val externalDisplayConfiguration: DisplayConfig,
    val displayRecordCheck: Boolean,
)

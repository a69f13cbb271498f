/*
 * Holds whether external display handling is enabled and the state to act on, Detected by default.
 */
package com.sky.core.player.sdk.addon.externalDisplay

data class DisplayConfig(val enabled: Boolean, val action: ExternalDisplayState = ExternalDisplayState.Detected())

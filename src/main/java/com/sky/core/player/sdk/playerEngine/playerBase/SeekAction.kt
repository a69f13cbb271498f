/*
 * Tells a listener that the captured ad break has started.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData

internal class SeekAction(val adBreak: AdBreakData) : (PlayerEventListener) -> Unit { override fun invoke(it: PlayerEventListener) { it.onAdBreakStarted(adBreak) } }

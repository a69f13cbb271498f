/*
 * Reports a captured ad and its break as completed to each listener it is invoked with.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData

class AdBreakApplier(private val adData: AdData, private val adBreak: AdBreakData) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        listener.onAdCompleted(adData, adBreak)
    }
}

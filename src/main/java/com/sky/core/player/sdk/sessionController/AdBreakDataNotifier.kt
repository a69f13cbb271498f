package com.sky.core.player.sdk.sessionController

import ads2.AdEventListener
import ads3.AdBreakData

/**
 * Every listener gets both calls, received before updated, with the same list; without a list
 * (the other version's object) both callbacks get empty lists.
 */
internal class AdBreakDataNotifier(private val adBreaks: List<AdBreakData> = emptyList()) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdBreakDataReceived(adBreaks)
        listener.onAdBreakDataUpdated(adBreaks)
    }
}

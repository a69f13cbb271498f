package com.sky.core.player.addon.common

import ads3.AdBreakData
import ads3.AdData
import ads3.QuartileEvent

/**
 * What the add-ons report back to the session: the ads and ad breaks they start and the quartiles
 * they reach, and the playout events they log.
 */
interface AddonEventListener {
    fun onReportAdStarted(adData: AdData, adBreakData: AdBreakData)

    fun onReportAdQuartileReached(quartileEvent: QuartileEvent, adData: AdData, breakData: AdBreakData)

    fun onReportAdBreakStarted(adBreakData: AdBreakData)

    fun logPlayoutEvent(sessionId: String, eventName: String)
}

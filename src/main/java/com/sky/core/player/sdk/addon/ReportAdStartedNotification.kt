/*
 * Pairs a started ad with its break for dispatch to each AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import ads3.AdEventListener

/**
 * Callback for a started ad.
 */
internal class ReportAdStartedNotification(
    private val adData: AdData,
    private val adBreak: AdBreakData,
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        // Passes the ad first, then the break, both held since construction.
        listener.onReportAdStarted(adData, adBreak)
    }
}

/*
 * Keeps one AdBreakData so the break-start report can go to each AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdEventListener

/**
 * Callback for a started ad break.
 */
internal class ReportAdBreakStartedNotification(
    private val adBreak: AdBreakData,
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        // The same stored break reaches every listener this is applied to.
        listener.onReportAdBreakStarted(adBreak)
    }
}

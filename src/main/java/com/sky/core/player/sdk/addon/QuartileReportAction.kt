/*
 * Captures a quartile listener together with the quartile, ad and ad break up front, so the report
 * can run later as a call with no arguments.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import ads3.AdQuartileListener
import ads3.QuartileEvent

internal class QuartileReportAction(
    private val addon: AdQuartileListener,
    private val quartile: QuartileEvent,
    private val adData: AdData,
    private val adBreak: AdBreakData,
) : () -> Unit {
    override fun invoke() {
        addon.onAdQuartileReported(quartile, adData, adBreak)
    }
}

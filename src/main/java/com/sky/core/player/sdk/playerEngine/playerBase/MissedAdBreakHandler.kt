/*
 * Runs the given action, in order, for each ad in a break that ends after the stored position.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData

class MissedAdBreakHandler(
    private val adBreak: AdBreakData,
    private val position: Long,
    private val action: (PlayerEventListener, AdData, AdBreakData) -> Unit,
) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        processMissedAdBreak(listener)
    }

    private fun processMissedAdBreak(listener: PlayerEventListener) {
        var offset: Long = 0L
        for (ad in adBreak.ads) {
            val startTime = adBreak.startTime + offset
            // An ad ends at the break start plus the durations of earlier ads plus its own. For
            // example, with start 100, ads of 30 and 20, and position 140, the first ad ends at
            // 130 and is skipped, and the second ends at 150 and runs.
            if (position < ad.duration + startTime) {
                action(listener, ad, adBreak)
            }
            offset += ad.duration
        }
    }
}

/*
 * Tells the listener through onAdBreakEnded that the captured ad break has ended.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData

internal class TimelineEventDispatcher(
    private val adBreakData: AdBreakData
) : (PlayerEventListener) -> Unit by fun(listener) {
    listener.onAdBreakEnded(adBreakData)
}

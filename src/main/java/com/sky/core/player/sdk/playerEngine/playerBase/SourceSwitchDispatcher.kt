/*
 * Tells one listener that the given ad, within the given break, has started, and sends nothing
 * else.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData

internal class SourceSwitchDispatcher(
    private val adData: AdData,
    private val adBreakData: AdBreakData
) : (PlayerEventListener) -> Unit by fun(listener) {
    listener.onAdStarted(adData, adBreakData)
}

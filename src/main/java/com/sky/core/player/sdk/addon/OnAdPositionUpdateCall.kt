/*
 * Captures one position update for an ad within its break and replays it to onAdPositionUpdate.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import ads3.AdEventListener

/**
 * Both positions are Long, so a swap would still compile; adPosition must stay ahead of
 * adBreakPosition.
 */
internal class OnAdPositionUpdateCall(
    private val adPosition: Long,
    private val adBreakPosition: Long,
    private val adData: AdData,
    private val adBreak: AdBreakData
) : Function1<AdEventListener, Unit> {
    override fun invoke(listener: AdEventListener) = listener.onAdPositionUpdate(adPosition, adBreakPosition, adData, adBreak)
}

/*
 * Wraps an AddonManagerImpl so its quartile dispatch can be passed where a function of quartile,
 * ad and ad break is expected.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import ads3.QuartileEvent

/** Bound reference to [AddonManagerImpl.dispatchOnQuartileReached] used on ad position updates. */
internal class AdPositionQuartileHandler(private val receiver: AddonManagerImpl) : Function3<QuartileEvent, AdData, AdBreakData, Unit> {
    /**
     * Forwards all three arguments unchanged and in the same order.
     */
    override fun invoke(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) =
        receiver.dispatchOnQuartileReached(quartile, adData, adBreak)
}

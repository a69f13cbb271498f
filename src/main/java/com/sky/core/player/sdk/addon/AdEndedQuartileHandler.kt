package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import ads3.QuartileEvent

/** Bound reference to [AddonManagerImpl.dispatchOnQuartileReached] used when an ad ends. */
internal class AdEndedQuartileHandler(private val receiver: AddonManagerImpl) : Function3<QuartileEvent, AdData, AdBreakData, Unit> {
    /**
     * Holds the manager in a field, keeping it reachable while this handler lives.
     */
    override fun invoke(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) =
        receiver.dispatchOnQuartileReached(quartile, adData, adBreak)
}

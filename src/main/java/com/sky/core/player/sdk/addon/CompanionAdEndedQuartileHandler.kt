/*
 * Wraps an AddonManagerImpl so companion quartile dispatch fits any function of quartile,
 * companion ad and companion break.
 */
package com.sky.core.player.sdk.addon

import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.QuartileEvent

/** Bound reference to [AddonManagerImpl.dispatchCompanionOnQuartileReached] used when a companion ad ends. */
internal class CompanionAdEndedQuartileHandler(private val receiver: AddonManagerImpl) : Function3<QuartileEvent, CompanionAd, CompanionAdBreakData, Unit> {
    /**
     * Passes the three arguments straight through, in order, to
     * dispatchCompanionOnQuartileReached.
     */
    override fun invoke(quartile: QuartileEvent, companionAdData: CompanionAd, companionAdBreakData: CompanionAdBreakData) =
        receiver.dispatchCompanionOnQuartileReached(quartile, companionAdData, companionAdBreakData)
}

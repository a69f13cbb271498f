/*
 * Holds one CompanionAdBreakData and calls onCompanionAdBreakEnded with it; unlike the ad-event
 * calls, it targets AddonListener rather than AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.CompanionAdBreakData
import com.sky.core.player.addon.common.AddonListener

internal class OnCompanionAdBreakEndedCall(private val companionAdBreakData: CompanionAdBreakData) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.onCompanionAdBreakEnded(companionAdBreakData)
}

/*
 * Holds one CompanionAdBreakData and calls onCompanionAdBreakStarted with it on an AddonListener,
 * not an AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.CompanionAdBreakData
import com.sky.core.player.addon.common.AddonListener

internal class OnCompanionAdBreakStartedCall(private val companionAdBreakData: CompanionAdBreakData) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.onCompanionAdBreakStarted(companionAdBreakData)
}

/*
 * Holds one CompanionAdBreakData and calls onCompanionAdBreakShown with it; like the other
 * companion-break calls here, it targets AddonListener.
 */
package com.sky.core.player.sdk.addon

import ads3.CompanionAdBreakData
import com.sky.core.player.addon.common.AddonListener

internal class OnCompanionAdBreakShownCall(private val companionAdBreakData: CompanionAdBreakData) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.onCompanionAdBreakShown(companionAdBreakData)
}

/*
 * Captures one time update for a companion ad inside its companion break and replays it to
 * onCompanionAdBreakCurrentTimeChanged on any AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.AdEventListener
import ads3.CompanionAd
import ads3.CompanionAdBreakData

/**
 * Both positions are Long, so a swap still compiles; keep the ad position before the break
 * position.
 */
internal class OnCompanionAdBreakCurrentTimeChangedCall(
    private val companionAdPosition: Long,
    private val companionAdBreakPosition: Long,
    private val companionAdData: CompanionAd,
    private val companionAdBreakData: CompanionAdBreakData
) : Function1<AdEventListener, Unit> {
    override fun invoke(listener: AdEventListener) = listener.onCompanionAdBreakCurrentTimeChanged(companionAdPosition, companionAdBreakPosition, companionAdData, companionAdBreakData)
}

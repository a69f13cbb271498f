/*
 * Captures a PlayerError with the ad and ad break it belongs to, then reports all three through
 * onAdError on each AdEventListener it is invoked with.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import ads3.AdEventListener
import app.errors.PlayerError

internal class OnAdErrorCall(private val error: PlayerError, private val adData: AdData, private val adBreak: AdBreakData) : Function1<AdEventListener, Unit> {
    override fun invoke(listener: AdEventListener) = listener.onAdError(error, adData, adBreak)
}

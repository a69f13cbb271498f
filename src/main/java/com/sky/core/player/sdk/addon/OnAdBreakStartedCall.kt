/*
 * Stores one starting ad break and forwards it to onAdBreakStarted of any AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdEventListener

internal class OnAdBreakStartedCall(private val adBreak: AdBreakData) : Function1<AdEventListener, Unit> {
    override fun invoke(listener: AdEventListener) = listener.onAdBreakStarted(adBreak)
}

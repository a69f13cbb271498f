/*
 * Stores one ended ad break and forwards it to onAdBreakEnded of any AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdEventListener

internal class OnAdBreakEndedCall(private val adBreak: AdBreakData) : Function1<AdEventListener, Unit> {
    override fun invoke(listener: AdEventListener) = listener.onAdBreakEnded(adBreak)
}

/*
 * Holds a list of ad breaks and hands that list to onAdBreakDataReceived on each AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdEventListener

internal class OnAdBreakDataReceivedCall(private val adBreaks: List<AdBreakData>) : Function1<AdEventListener, Unit> {
    override fun invoke(listener: AdEventListener) = listener.onAdBreakDataReceived(adBreaks)
}

/*
 * Holds an ad and the break it belongs to, and on invocation tells the given listener that this ad
 * ended.
 */
package com.sky.core.player.sdk.sessionController

import ads2.AdEventListener
import ads3.AdBreakData
import ads3.AdData

internal class AdEndNotifier(private val ad: AdData, private val adBreak: AdBreakData) :
    (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdEnded(ad, adBreak)
    }
}

/*
 * Wraps one ad break; invoking it with a listener reports that break's start to the listener.
 */
package com.sky.core.player.sdk.sessionController

import ads2.AdEventListener
import ads3.AdBreakData

internal class AdBreakStartNotifier(private val adBreak: AdBreakData) :
    (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdBreakStarted(adBreak)
    }
}

/*
 * Pairs a starting ad with its break and forwards both, ad first, to onAdStarted.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import ads3.AdEventListener

internal class OnAdStartedCall(private val adData: AdData, private val adBreak: AdBreakData) : Function1<AdEventListener, Unit> {
    override fun invoke(listener: AdEventListener) = listener.onAdStarted(adData, adBreak)
}

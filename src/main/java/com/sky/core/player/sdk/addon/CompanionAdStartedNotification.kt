/*
 * Holds a started companion ad with its break, so one instance can be dispatched to every
 * AdEventListener.
 */
package com.sky.core.player.sdk.addon

import ads3.AdEventListener
import ads3.CompanionAd
import ads3.CompanionAdBreakData

/**
 * Callback for a started companion ad.
 */
internal class CompanionAdStartedNotification(
    private val adData: CompanionAd,
    private val adBreak: CompanionAdBreakData,
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        // Forwards the stored ad and break in constructor order; the instance keeps no other
        // state.
        listener.onCompanionAdStarted(adData, adBreak)
    }
}

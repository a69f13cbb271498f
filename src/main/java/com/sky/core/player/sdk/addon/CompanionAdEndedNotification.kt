/*
 * Holds an ended companion ad with its break, so the same event can be applied to each ad listener
 * in turn.
 */
package com.sky.core.player.sdk.addon

import ads3.AdEventListener
import ads3.CompanionAd
import ads3.CompanionAdBreakData

/**
 * Callback for an ended companion ad.
 */
internal class CompanionAdEndedNotification(
    private val adData: CompanionAd,
    private val adBreak: CompanionAdBreakData,
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        // Passes the ad first, then its break, both stored at construction.
        listener.onCompanionAdEnded(adData, adBreak)
    }
}

/*
 * Forwards manifest ad periods to each addon that handles ad playout; it skips any other addon.
 */
package com.sky.core.player.sdk.addon

import ads3.PeriodEvent
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AdPlayoutHandler

internal class HandleManifestAdsDataNotification(
    private val mtManifestAds: List<PeriodEvent>?
) : (AddonListener) -> Unit {

    override fun invoke(addon: AddonListener) {
        if (addon is AdPlayoutHandler) {
            // A null list is passed on as empty.
            addon.setManifestAds(mtManifestAds.orEmpty())
        }
    }
}

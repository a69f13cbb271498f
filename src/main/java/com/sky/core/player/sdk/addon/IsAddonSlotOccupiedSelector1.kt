/*
 * Resolves an addon to a playout ads loader, either directly or through the addon wrapped by a
 * metadata tracking addon; anything else gives null.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.PlayoutAdsLoader
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

object IsAddonSlotOccupied : (AddonListener) -> PlayoutAdsLoader? {
    override fun invoke(addon: AddonListener): PlayoutAdsLoader? {
        return if (addon is PlayoutAdsLoader) {
            addon
        } else if (addon is MetadataTrackingAddon) {
            // A wrapper around an addon that is not a loader yields null.
            addon.wrappedAddon as? PlayoutAdsLoader
        } else null
    }
}

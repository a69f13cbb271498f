/*
 * Resolves an addon to an ad playout handler, directly or via a metadata tracking wrapper's inner
 * addon, returning null when neither qualifies.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AdPlayoutHandler
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

object IsAddonSlotOccupiedAdPlayoutHandlerSelector : (AddonListener) -> AdPlayoutHandler? {
    override fun invoke(addon: AddonListener): AdPlayoutHandler? {
        return if (addon is AdPlayoutHandler) {
            addon
        } else if (addon is MetadataTrackingAddon) {
            // The direct check comes first, so a wrapper that is itself a handler is returned as
            // is.
            addon.wrappedAddon as? AdPlayoutHandler
        } else null
    }
}

/*
 * Resolves an addon to its ad break policy, checking the addon first and then the one inside a
 * metadata tracking wrapper, else null.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicy
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

object IsAddonSlotOccupiedSelector : (AddonListener) -> AdBreakPolicy? {
    override fun invoke(addon: AddonListener): AdBreakPolicy? {
        return if (addon is AdBreakPolicy) {
            addon
        } else if (addon is MetadataTrackingAddon) {
            // as? returns null instead of throwing when the wrapped addon has another type.
            addon.wrappedAddon as? AdBreakPolicy
        } else null
    }
}

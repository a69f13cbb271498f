/*
 * Resolves an addon listener to a PlayoutAdsLoader. It returns the listener itself, or else the
 * loader wrapped by a MetadataTrackingAddon, or else null so that mapNotNull drops it.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.PlayoutAdsLoader
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

/**
 * Resolves the addon itself, or the addon wrapped by a metadata tracking addon.
 */
object PlayoutAdsLoaderLookup : (AddonListener) -> Any? {
    override operator fun invoke(adapter: AddonListener): Any? {
        var addon: Any? = adapter
        // The listener's own type wins, and only one level of wrapping is unwrapped.
        if (addon !is PlayoutAdsLoader) {
            addon = if (adapter is MetadataTrackingAddon) {
                val wrappedAddon = adapter.wrappedAddon
                if (wrappedAddon is PlayoutAdsLoader) wrappedAddon else null
            } else {
                null
            }
        }

        return addon
    }

}

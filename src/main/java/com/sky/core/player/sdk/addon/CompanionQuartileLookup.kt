/*
 * Resolves an addon listener to an AdQuartileListener. It returns the listener itself, or else the
 * listener wrapped by a MetadataTrackingAddon, or else null.
 */
package com.sky.core.player.sdk.addon

import ads3.AdQuartileListener
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

/**
 * Resolves the addon itself, or the addon wrapped by a metadata tracking addon.
 */
object CompanionQuartileLookup : (AddonListener) -> Any? {
    override operator fun invoke(adapter: AddonListener): Any? {
        var addon: Any? = adapter
        // A wrapper that itself listens for quartiles is returned as is, and its wrapped addon is
        // never checked.
        if (addon !is AdQuartileListener) {
            addon = if (adapter is MetadataTrackingAddon) {
                val wrappedAddon = adapter.wrappedAddon
                if (wrappedAddon is AdQuartileListener) wrappedAddon else null
            } else {
                null
            }
        }

        return addon
    }

}

/*
 * Resolves an addon listener to an AdPlayoutHandler. It returns the listener itself, or else the
 * handler wrapped by a MetadataTrackingAddon, or else null so that mapNotNull drops it.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AdPlayoutHandler
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

/**
 * Resolves the addon itself, or the addon wrapped by a metadata tracking addon.
 */
object AdPlayoutHandlerLookup : (AddonListener) -> Any? {
    override operator fun invoke(adapter: AddonListener): Any? {
        var addon: Any? = adapter
        // The listener's own type is checked first, so a wrapper that is itself a handler returns
        // itself; only one level of wrapping is looked at.
        if (addon !is AdPlayoutHandler) {
            addon = if (adapter is MetadataTrackingAddon) {
                val wrappedAddon = adapter.wrappedAddon
                if (wrappedAddon is AdPlayoutHandler) wrappedAddon else null
            } else {
                null
            }
        }

        return addon
    }

}

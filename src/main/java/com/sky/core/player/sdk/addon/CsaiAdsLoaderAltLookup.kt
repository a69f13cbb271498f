/*
 * Resolves an addon listener to an InstreamCsaiAdsLoader. It returns the listener itself, or else
 * the loader wrapped by a MetadataTrackingAddon, or else null.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.InstreamCsaiAdsLoader
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

/**
 * Resolves the addon itself, or the addon wrapped by a metadata tracking addon.
 */
object CsaiAdsLoaderAltLookup : (AddonListener) -> Any? {
    override operator fun invoke(adapter: AddonListener): Any? {
        // This early return gives the same results as CsaiAdsLoaderLookup, including for a wrapper
        // that is itself a loader.
        if (adapter is InstreamCsaiAdsLoader) return adapter

        val wrappedAddon = if (adapter is MetadataTrackingAddon) {
            val addon = adapter.wrappedAddon
            if (addon is InstreamCsaiAdsLoader) addon else null
        } else {
            null
        }

        return wrappedAddon
    }

}

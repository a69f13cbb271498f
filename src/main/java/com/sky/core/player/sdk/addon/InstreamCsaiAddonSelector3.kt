/*
 * Returns an addon as an instream CSAI ads loader, looking one level inside a metadata tracking
 * wrapper when needed, or null if neither matches.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.InstreamCsaiAdsLoader
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

object InstreamCsaiAddonSelector : (AddonListener) -> InstreamCsaiAdsLoader? {
    override fun invoke(addon: AddonListener): InstreamCsaiAdsLoader? {
        return if (addon is InstreamCsaiAdsLoader) {
            addon
        } else if (addon is MetadataTrackingAddon) {
            // Only one level of wrapping is unwrapped.
            addon.wrappedAddon as? InstreamCsaiAdsLoader
        } else null
    }
}

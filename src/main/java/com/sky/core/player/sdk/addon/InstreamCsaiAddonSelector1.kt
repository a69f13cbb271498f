/*
 * Finds the instream CSAI ads loader behind an addon: the addon itself if it is one, else the
 * loader wrapped by a metadata tracking addon.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.InstreamCsaiAdsLoader
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

object TvaiAddonSelector : (AddonListener) -> InstreamCsaiAdsLoader? {
    override fun invoke(addon: AddonListener): InstreamCsaiAdsLoader? {
        return if (addon is InstreamCsaiAdsLoader) {
            addon
        } else if (addon is MetadataTrackingAddon) {
            // Any other wrapped type gives null rather than an exception.
            addon.wrappedAddon as? InstreamCsaiAdsLoader
        } else null
    }
}

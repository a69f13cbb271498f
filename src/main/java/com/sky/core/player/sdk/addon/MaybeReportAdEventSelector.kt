/*
 * Selects the instream CSAI ads loader for an addon, unwrapping a metadata tracking addon once,
 * and returns null when no loader is found.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.InstreamCsaiAdsLoader
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

object MaybeReportAdEventSelector : (AddonListener) -> InstreamCsaiAdsLoader? {
    override fun invoke(addon: AddonListener): InstreamCsaiAdsLoader? {
        return if (addon is InstreamCsaiAdsLoader) {
            addon
        } else if (addon is MetadataTrackingAddon) {
            // A wrapped addon of any other type gives null.
            addon.wrappedAddon as? InstreamCsaiAdsLoader
        } else null
    }
}

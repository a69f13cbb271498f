package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicy
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

/**
 * To cast a passed-in [AddonListener] as an [AdBreakPolicy],
 * we first try to cast it as-is,
 * and second - we try to cast the [AddonListener] as a [MetadataTrackingAddon],
 * and if that is successful,
 * we try to cast its [wrappedAddon] as an [AdBreakPolicy]
 */
val adBreakPolicyLookupFirst: (AddonListener) -> AdBreakPolicy? = { addon ->
    (addon as? AdBreakPolicy)
        ?: (addon as? MetadataTrackingAddon)?.wrappedAddon?.let {
            // A direct implementation wins over a wrapped one, and the result is null when neither
            // qualifies.
            it as? AdBreakPolicy
        }
}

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
val adBreakPolicyLookupSecond: (AddonListener) -> AdBreakPolicy? = { addon ->
    (addon as? AdBreakPolicy)
        ?: (addon as? MetadataTrackingAddon)?.wrappedAddon?.let {
            // The result is null when the wrapper has no wrapped addon or that addon is not an
            // AdBreakPolicy.
            it as? AdBreakPolicy
        }
}

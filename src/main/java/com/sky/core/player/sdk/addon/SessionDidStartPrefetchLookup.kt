package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AdPlayoutHandler
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

/**
 * Resolves the passed-in [AddonListener] as an [AdPlayoutHandler].
 *
 * To do this, we first try to check that the passed-in
 * [AddonListener] is castable to an [AdPlayoutHandler]
 */
val sessionDidStartPrefetchLookup: (AddonListener) -> AdPlayoutHandler? = { addon ->
    (addon as? AdPlayoutHandler)
        // If it isn't, it may be a MetadataTrackingAddon wrapping one
        ?: (addon as? MetadataTrackingAddon)?.wrappedAddon as? AdPlayoutHandler
}

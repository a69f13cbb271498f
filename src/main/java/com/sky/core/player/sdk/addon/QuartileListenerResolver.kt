/*
 * Maps a listener to its quartile handler, or null, checking types in order; a listener that
 * itself implements AdQuartileListener wins over unwrapping.
 */
package com.sky.core.player.sdk.addon

import ads3.AdQuartileListener
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon

/**
 * Resolves the [AddonListener] to an [AdQuartileListener], unwrapping a [MetadataTrackingAddon]
 * if needed.
 */
internal object QuartileListenerResolver : (AddonListener) -> AdQuartileListener? {
    /**
     * Only one wrapping level is opened: a non-quartile wrappedAddon, or any other listener type,
     * yields null.
     */
    override fun invoke(listener: AddonListener): AdQuartileListener? =
        when (listener) {
            is AdQuartileListener -> listener
            is MetadataTrackingAddon -> listener.wrappedAddon as? AdQuartileListener
            else -> null
        }
}

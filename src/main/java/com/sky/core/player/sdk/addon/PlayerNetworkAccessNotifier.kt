package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Forwards the reported player network access metrics on to the given [AddonListener].
 */
internal class PlayerNetworkAccessNotifier(val reportedMetrics: Map<String, Any>): (AddonListener) -> Unit {
    /**
     * The map is handed over as is, and null values and empty maps pass through.
     */
    override fun invoke(addon: AddonListener) {
        addon.reportPlayerNetworkAccessEvent(reportedMetrics)
    }
}

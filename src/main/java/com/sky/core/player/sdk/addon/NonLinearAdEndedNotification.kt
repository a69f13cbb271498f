/*
 * Wraps the CreativeGroup for a non-linear ad end, so the event can be dispatched to each
 * AddonListener.
 */
package com.sky.core.player.sdk.addon

import ads3.CreativeGroup
import com.sky.core.player.addon.common.AddonListener

/**
 * Callback for an ended Non Linear Ad.
 */
internal class NonLinearAdEndedNotification(
    private val nonLinearAdData: CreativeGroup,
) : (AddonListener) -> Unit {
    override fun invoke(listener: AddonListener) {
        // Each call forwards the same stored group, so every listener sees identical data.
        listener.onNonLinearAdEnded(nonLinearAdData)
    }
}

/*
 * Wraps the CreativeGroup for a shown non-linear ad, ready to be applied to every AddonListener.
 */
package com.sky.core.player.sdk.addon

import ads3.CreativeGroup
import com.sky.core.player.addon.common.AddonListener

/**
 * Callback for a shown Non Linear Ad.
 */
internal class NonLinearAdShownNotification(
    private val nonLinearAdData: CreativeGroup,
) : (AddonListener) -> Unit {
    override fun invoke(listener: AddonListener) {
        // Forwards the stored group unchanged; repeated calls deliver the same reference.
        listener.onNonLinearAdShown(nonLinearAdData)
    }
}

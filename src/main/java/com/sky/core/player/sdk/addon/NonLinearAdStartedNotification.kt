/*
 * Wraps the CreativeGroup for a started non-linear ad, so one instance can notify each
 * AddonListener.
 */
package com.sky.core.player.sdk.addon

import ads3.CreativeGroup
import com.sky.core.player.addon.common.AddonListener

/**
 * Callback for a started Non Linear Ad.
 */
internal class NonLinearAdStartedNotification(
    private val nonLinearAdData: CreativeGroup,
) : (AddonListener) -> Unit {
    override fun invoke(listener: AddonListener) {
        // Passes the group held since construction; no state changes between calls.
        listener.onNonLinearAdStarted(nonLinearAdData)
    }
}

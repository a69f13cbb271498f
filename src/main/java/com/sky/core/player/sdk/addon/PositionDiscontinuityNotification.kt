package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback for when there is a position discontinuity in the player instance.
 *
 * @property reason the reason for the position discontinuity in the player
 */
internal class PositionDiscontinuityNotification(
    private val reason: String,
) : (AddonListener) -> Unit {
    /**
     * The reason is free text passed through unchanged, and an empty string is forwarded as it is.
     */
    override fun invoke(listener: AddonListener) {
        listener.onPositionDiscontinuity(reason)
    }
}

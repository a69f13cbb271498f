package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback for when the SSAI session has been released.
 */
internal object SsaiSessionReleasedNotification : (AddonListener) -> Unit {
    /**
     * The callback takes no arguments, so no session details reach the listener.
     */
    override fun invoke(listener: AddonListener) {
        listener.onSSAISessionReleased()
    }
}

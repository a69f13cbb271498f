package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback sent when a playback session is killed.
 */
internal object SessionKilledNotification : (AddonListener) -> Unit {
    /**
     * Stateless object, and the kill signal carries no cause or session data.
     */
    override fun invoke(listener: AddonListener) {
        listener.onSessionKilled()
    }
}

package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback sent when a playback session has errored.
 */
internal object SessionErroredNotification : (AddonListener) -> Unit {
    /**
     * No error details are passed, so the listener gets only the signal.
     */
    override fun invoke(listener: AddonListener) {
        listener.onSessionErrored()
    }
}

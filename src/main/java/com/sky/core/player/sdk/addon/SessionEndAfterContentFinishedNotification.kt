package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback sent when a playback session ends after content finishes.
 */
internal object SessionEndAfterContentFinishedNotification : (AddonListener) -> Unit {
    /**
     * Stateless singleton whose call takes no arguments, so one instance serves every dispatch.
     */
    override fun invoke(listener: AddonListener) {
        listener.onSessionEndAfterContentFinished()
    }
}

package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import app.errors.PlayerError

/**
 * Tells the given [AddonListener] that the session failed to retry after [error].
 */
internal class SessionFailedToRetryNotifier(private val error: PlayerError): (AddonListener) -> Unit {

    /**
     * The error is fixed when this is built, so every listener sees the same one.
     */
    override fun invoke(addon: AddonListener) {
        addon.sessionFailedToRetry(error)
    }
}

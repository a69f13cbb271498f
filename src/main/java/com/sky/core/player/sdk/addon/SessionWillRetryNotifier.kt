package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import app.errors.PlayerError

/**
 * Tells the given [AddonListener] that the session will retry after [error].
 */
internal class SessionWillRetryNotifier(private val error: PlayerError): (AddonListener) -> Unit {

    /**
     * Every listener this instance is invoked with receives the same error object.
     */
    override fun invoke(addon: AddonListener) {
        addon.sessionWillRetry(error)
    }
}

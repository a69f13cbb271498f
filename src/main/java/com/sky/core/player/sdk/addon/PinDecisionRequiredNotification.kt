package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback for when a pin decision is required; starts the wait for user input.
 */
internal object PinDecisionRequiredNotification : (AddonListener) -> Unit {
    /**
     * Stateless singleton, so the same instance can be reused for every dispatch.
     */
    override fun invoke(listener: AddonListener) {
        listener.userInputWaitStarted()
    }
}

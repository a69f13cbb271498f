package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback for when the pin decision has been handled; ends the wait for user input.
 */
internal object PinDecisionHandledNotification : (AddonListener) -> Unit {
    /**
     * Stateless singleton that closes the user input wait opened by
     * PinDecisionRequiredNotification.
     */
    override fun invoke(listener: AddonListener) {
        listener.userInputWaitEnded()
    }
}
